package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Passes the reports of an owner on to the reporters added to it. Errors, messages and status
 * reports are recorded and replayed to each reporter when it is added, so a reporter added later
 * (e.g. a view opened later) sees the whole history. An activity is reported to the reporters
 * present when it starts; the returned monitor passes progress on to all of them.
 */
public class ReplayReporter implements IReporter, IReporterSupport {

	/**
	 * Passes progress on to several monitors; cancelled if one of them is.
	 */
	private static class MultiProgressMonitor implements IProgressMonitor {

		private final List<IProgressMonitor> monitors;

		MultiProgressMonitor(List<IProgressMonitor> monitors) {
			this.monitors = monitors;
		}

		@Override
		public void begin(String taskName, float totalWork) {
			monitors.forEach(m -> m.begin(taskName, totalWork));
		}

		@Override
		public void end() {
			monitors.forEach(IProgressMonitor::end);
		}

		@Override
		public boolean isCancelled() {
			return monitors.stream().anyMatch(IProgressMonitor::isCancelled);
		}

		@Override
		public void subTask(String name) {
			monitors.forEach(m -> m.subTask(name));
		}

		@Override
		public void worked(float work) {
			monitors.forEach(m -> m.worked(work));
		}

	}

	private final Object owner;

	private final List<IReporter> reporters = new CopyOnWriteArrayList<>();

	private final List<Consumer<IReporter>> history = new ArrayList<>();

	/**
	 * @param owner
	 *            the object whose reports these are
	 */
	public ReplayReporter(Object owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Add <code>reporter</code> and replay the recorded reports to it.
	 */
	@Override
	public void addReporter(IReporter reporter) {
		List<Consumer<IReporter>> replay;
		// Taking the history and adding the reporter in one step gives each report to the new
		// reporter exactly once. The reporter is called outside the lock.
		synchronized (history) {
			replay = new ArrayList<>(history);
			reporters.add(reporter);
		}
		for (Consumer<IReporter> report : replay) {
			report.accept(reporter);
		}
	}

	private void record(Consumer<IReporter> report) {
		List<IReporter> targets;
		synchronized (history) {
			history.add(report);
			targets = new ArrayList<>(reporters);
		}
		for (IReporter reporter : targets) {
			report.accept(reporter);
		}
	}

	@Override
	public void removeReporter(IReporter reporter) {
		reporters.remove(reporter);
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		List<IProgressMonitor> monitors = new ArrayList<>();
		for (IReporter reporter : reporters) {
			monitors.add(reporter.reportActivityStart(message, flags));
		}
		return new MultiProgressMonitor(monitors);
	}

	@Override
	public void reportError(String title, String message, Throwable throwable, int flags) {
		record(r -> r.reportError(title, message, throwable, flags));
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		record(r -> r.reportMessage(title, message, flags));
	}

	@Override
	public void reportStatus(String message, int flags) {
		record(r -> r.reportStatus(message, flags));
	}

	@Override
	public String toString() {
		return "reporter of " + owner; //$NON-NLS-1$
	}

}
