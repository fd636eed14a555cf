package de.obvara.tools.activity;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.progress.BaseProgressMonitor;
import de.obvara.tools.progress.IProgressMonitor;

/**
 * Reports the status of running work to the user: an activity that is also the progress monitor
 * of the work and completes (with a null result) when the work ends. Each progress call triggers an
 * attribute change event. Without a handler it simply stays open until the work ends.
 * 
 * @param <R>
 *            The result type
 */
public class ReportStatus<R> extends Activity<R> implements IProgressMonitor {

	public static final Attribute ATTR_PROGRESS = new Attribute("progress"); //$NON-NLS-1$

	private final BaseProgressMonitor progress = new BaseProgressMonitor();

	public ReportStatus(IActivity<?> parent) {
		super(parent);
	}

	@Override
	public void begin(String taskName, float totalWork) {
		progress.begin(taskName, totalWork);
		triggerChanged(ATTR_PROGRESS, null, null);
	}

	/**
	 * The work ended: completes this activity.
	 */
	@Override
	public void end() {
		progress.end();
		finish(null);
	}

	/**
	 * Nobody shows this status: it stays open until the work ends.
	 */
	@Override
	protected void enterUnhandled() {
	}

	/**
	 * The progress reported so far.
	 */
	public BaseProgressMonitor getProgress() {
		return progress;
	}

	@Override
	public void subTask(String name) {
		progress.subTask(name);
		triggerChanged(ATTR_PROGRESS, null, null);
	}

	@Override
	public void worked(float work) {
		progress.worked(work);
		triggerChanged(ATTR_PROGRESS, null, work);
	}

}
