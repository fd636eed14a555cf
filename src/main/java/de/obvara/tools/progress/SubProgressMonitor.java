package de.obvara.tools.progress;

import de.obvara.tools.string.StringTools;

/**
 * A monitor for a part of the work of a parent monitor: the whole work begun on this monitor
 * counts as <code>ticks</code> work of the parent. Task names become sub task names of the parent;
 * cancellation is the parent's.
 */
public class SubProgressMonitor implements IProgressMonitor {

	private final IProgressMonitor parent;

	private final float ticks;

	private float totalWork;

	private float work;

	/**
	 * Parent work reported so far.
	 */
	private float reported;

	public SubProgressMonitor(IProgressMonitor parent, float ticks) {
		super();
		this.parent = parent;
		this.ticks = ticks;
	}

	@Override
	public synchronized void begin(String taskName, float totalWork) {
		this.totalWork = totalWork;
		this.work = 0;
		if (!StringTools.isEmpty(taskName)) {
			parent.subTask(taskName);
		}
	}

	/**
	 * Reports the rest of the ticks to the parent.
	 */
	@Override
	public synchronized void end() {
		report(ticks);
	}

	@Override
	public boolean isCancelled() {
		return parent.isCancelled();
	}

	private void report(float parentWork) {
		float delta = parentWork - reported;
		if (delta != 0) {
			reported = parentWork;
			parent.worked(delta);
		}
	}

	@Override
	public void subTask(String name) {
		parent.subTask(name);
	}

	@Override
	public synchronized void worked(float work) {
		this.work += work;
		if (totalWork > 0) {
			report(ticks * Math.min(this.work, totalWork) / totalWork);
		}
	}

}
