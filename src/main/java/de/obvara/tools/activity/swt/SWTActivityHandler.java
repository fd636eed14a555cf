/*
 * Base class for handlers that present an activity in SWT; activityEnter is final and picks the
 * path. In silent toolkit mode the default action runs, which is a cancel unless a subclass
 * overrides it. Otherwise basicActivityEnter runs on the display thread: directly when the caller
 * is already on it, or queued with asyncExec. Subclasses can therefore create widgets in
 * basicActivityEnter without their own thread checks.
 */
package de.obvara.tools.activity.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.swt.widgets.Display;

public abstract class SWTActivityHandler implements IActivityHandler {

	private static final ILogger Log = PACKAGE.Log;

	public SWTActivityHandler() {
		super();
	}

	@Override
	final public <R>  void activityEnter(final IActivity<R>  activity) {
		if (Toolkit.get().isSilent()) {
			basicActivityDefaultAction(activity);
			return;
		}
		final Display display = DisplayProvider.get().getDisplay();
		// Without a usable display the activity is neither shown nor completed; only a warning is
		// logged.
		if (display == null || display.isDisposed()) {
			Log.warn("{} no display available, this should not happen", activity);
			return;
		}
		if (display.getThread() == Thread.currentThread()) {
			basicActivityEnter(activity);
		} else {
			// From a non-UI thread, activityEnter returns before the dialog appears, so callers
			// cannot rely on a result being set yet.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					basicActivityEnter(activity);
				}
			});
		}
	}

	protected <R>  void basicActivityDefaultAction(IActivity<R>  activity) {
		// The default silent-mode answer is to cancel the activity.
		activity.cancel(false);
	}

	protected abstract <R>  void basicActivityEnter(final IActivity<R>  activity);

}
