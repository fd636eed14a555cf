package de.obvara.tools.reporter;

import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

/**
 * The active reporter, and the default reporter that writes every report to the log. An activity
 * started with it is a {@link ReportStatus} entered in the activity environment.
 */
public class Reporter implements IReporter {

	private static final ILogger Log = LogTools.getLogger(Reporter.class);

	private static volatile IReporter ACTIVE = new Reporter();

	public static IReporter get() {
		return ACTIVE;
	}

	/**
	 * Install <code>reporter</code> as the active reporter.
	 */
	public static void set(IReporter reporter) {
		ACTIVE = reporter;
	}

	protected Reporter() {
		super();
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		Log.log(Level.INFO, "activity {}", message); //$NON-NLS-1$
		ReportStatus<Object> activity = new ReportStatus<>(null);
		activity.setMessage(message);
		activity.enter();
		return activity;
	}

	@Override
	public void reportError(String title, String message, Throwable throwable, int flags) {
		Log.log(Level.SEVERE, "{}: {}", title, message, throwable); //$NON-NLS-1$
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		Log.log(Level.INFO, "{}: {}", title, message); //$NON-NLS-1$
	}

	@Override
	public void reportStatus(String message, int flags) {
		Log.log(Level.INFO, "{}", message); //$NON-NLS-1$
	}

}
