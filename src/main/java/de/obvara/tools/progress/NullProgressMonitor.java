/*
 * A single shared instance, reached through get(), drops every progress call, and isCancelled
 * always answers false, so work given it runs to the end.
 */
package de.obvara.tools.progress;

/**
 * A progress monitor that ignores everything and is never cancelled.
 */
public class NullProgressMonitor implements IProgressMonitor {

	private static final NullProgressMonitor INSTANCE = new NullProgressMonitor();

	public static NullProgressMonitor get() {
		return INSTANCE;
	}

	/**
	 * Private, so get() is the only source.
	 */
	private NullProgressMonitor() {
		super();
	}

	@Override
	public void begin(String taskName, float totalWork) {
	}

	@Override
	public void end() {
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void subTask(String name) {
	}

	@Override
	public void worked(float work) {
	}

}
