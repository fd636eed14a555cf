/*
 * Turns an activity start into a progress monitor and, depending on flag bits, beeps and opens a
 * non-blocking "PIN entry" status dialog. reportActivityStart creates a ReportStatus, optionally
 * schedules the beep, opens the dialog on the UI thread over the shell chosen by SWTToolkit, then
 * enters the activity and returns it.
 */
package de.obvara.cryptoki.ui.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.activity.ui.ReportStatusUpdater;
import de.obvara.tools.jface.StateMonitorDialog;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Reporter that shows a "PIN entry" dialog for started activities.
 * 
 */
public class SWTCryptokiReporter implements IReporter {

	protected void beep() {
		final Display display = DisplayProvider.get().getDisplay();
		// asyncExec queues the double beep on the UI thread and returns at once, so the caller
		// does not wait for it.
		display.asyncExec(new Runnable() {

			@Override
			public void run() {
				display.beep();
				display.beep();
			}
		});
	}

	protected StateMonitorDialog openStateMonitorDialog(final ReportStatus<?> activity) {
		final Shell parentShell = SWTToolkit.get().getParentShell();
		// Bringing the parent forward helps the on-top dialog actually appear in front.
		parentShell.forceActive();
		StateMonitorDialog dialog = new StateMonitorDialog(parentShell, "PIN entry");
		dialog.setShellStyle(SWT.BORDER | SWT.TITLE | SWT.MODELESS | Window.getDefaultOrientation() | SWT.ON_TOP);
		// Without this, open would block inside syncExec until the dialog closes, stalling
		// reportActivityStart.
		dialog.setBlockOnOpen(false);
		new ReportStatusUpdater(activity, dialog).updateReportStatus();
		dialog.open();
		return dialog;
	}

	/**
	 * @see de.obvara.tools.reporter.IReporter#reportActivityStart(de.obvara.tools.message.IMessage,
	 *      int)
	 */
	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		final ReportStatus<?> activity = new ReportStatus<>(null);
		// bit 2: acoustic notification
		if ((flags & 2) != 0) {
			beep();
		}
		// bit 1: show the dialog
		if ((flags & 1) != 0) {
			activity.setMessage(message);
			// syncExec waits until the dialog is open before enter runs.
			SWTToolkit.get().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					openStateMonitorDialog(activity);
				}
			});
		}
		activity.enter();
		return activity;
	}

	@Override
	public void reportError(String code, String message, Throwable throwable, int flags) {
	}

	@Override
	public void reportMessage(String code, String message, int flags) {
	}

	@Override
	public void reportStatus(String message, int flags) {
	}

}
