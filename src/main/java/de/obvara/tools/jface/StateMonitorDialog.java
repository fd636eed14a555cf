package de.obvara.tools.jface;

import de.obvara.tools.progress.IProgressMonitor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog without buttons that shows the state of a piece of work: the task name, the sub task and
 * a progress bar (running without end while the total work is unknown). It is an
 * {@link IProgressMonitor}; {@link #end()} closes it, and closing it by the user cancels.
 * <p>
 * The monitor methods may be called before the dialog is open; they must run on the UI thread.
 */
public class StateMonitorDialog extends Dialog implements IProgressMonitor {

	private static final int BAR_MAXIMUM = 1000;

	private final String title;

	private String taskName;

	private String subTaskName;

	private float totalWork;

	private float work;

	private boolean cancelled;

	private Label taskLabel;

	private Label subTaskLabel;

	private ProgressBar progressBar;

	public StateMonitorDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}

	@Override
	public void begin(String name, float total) {
		this.taskName = name;
		this.totalWork = total;
		this.work = 0;
		update();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		taskLabel = new Label(composite, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.widthHint = convertWidthInCharsToPixels(50);
		taskLabel.setLayoutData(data);
		subTaskLabel = new Label(composite, SWT.WRAP);
		subTaskLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		update();
		return composite;
	}

	@Override
	public void end() {
		close();
	}

	/**
	 * Closing the window by the user cancels the work.
	 */
	@Override
	protected void handleShellCloseEvent() {
		cancelled = true;
		super.handleShellCloseEvent();
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle);
	}

	@Override
	public void subTask(String name) {
		this.subTaskName = name;
		update();
	}

	/**
	 * Show the state in the controls, if they exist. The progress bar is made again when the total
	 * work changes between known and unknown.
	 */
	private void update() {
		if (taskLabel == null || taskLabel.isDisposed()) {
			return;
		}
		taskLabel.setText(taskName == null ? "" : taskName); //$NON-NLS-1$
		subTaskLabel.setText(subTaskName == null ? "" : subTaskName); //$NON-NLS-1$
		boolean indeterminate = totalWork <= 0;
		if (progressBar != null && ((progressBar.getStyle() & SWT.INDETERMINATE) != 0) != indeterminate) {
			progressBar.dispose();
			progressBar = null;
		}
		if (progressBar == null) {
			progressBar = new ProgressBar(taskLabel.getParent(),
					SWT.HORIZONTAL | (indeterminate ? SWT.INDETERMINATE : SWT.SMOOTH));
			progressBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			progressBar.setMaximum(BAR_MAXIMUM);
		}
		if (!indeterminate) {
			progressBar.setSelection((int) (Math.min(work / totalWork, 1f) * BAR_MAXIMUM));
		}
		taskLabel.getShell().layout(true, true);
	}

	@Override
	public void worked(float amount) {
		this.work = Math.max(0, work + amount);
		update();
	}

}
