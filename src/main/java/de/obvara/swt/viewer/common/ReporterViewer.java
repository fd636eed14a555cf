package de.obvara.swt.viewer.common;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.BaseProgressMonitor;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * An {@link IReporter} that shows the latest report in a label (the value is its text). While an
 * activity runs, its progress bar is shown and, if cancel is supported, a cancel button that tells
 * the {@link ICancelListener}s and the activity's monitor. Reports may come from any thread; the
 * view is updated in the UI thread.
 */
public class ReporterViewer extends Viewer<String> implements IReporter {

	/**
	 * The monitor of an activity shown by this viewer.
	 */
	protected class ActivityMonitor extends BaseProgressMonitor {

		private final String message;

		private volatile boolean cancelled;

		protected ActivityMonitor(String message) {
			this.message = message;
		}

		@Override
		public void begin(String taskName, float totalWork) {
			super.begin(taskName, totalWork);
			refresh();
		}

		@Override
		public void end() {
			super.end();
			if (monitor == this) {
				monitor = null;
			}
			refresh();
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		/**
		 * The message of the activity followed by the running step.
		 */
		protected String getText() {
			String step = getSubTaskName() == null ? getTaskName() : getSubTaskName();
			if (step == null || step.isEmpty()) {
				return message;
			}
			return message == null || message.isEmpty() ? step : message + ": " + step; //$NON-NLS-1$
		}

		@Override
		public void subTask(String name) {
			super.subTask(name);
			refresh();
		}

		@Override
		public void worked(float work) {
			super.worked(work);
			refresh();
		}
	}

	private final List<ICancelListener> cancelListeners = new CopyOnWriteArrayList<>();

	private boolean cancelSupported;

	/**
	 * The running activity, null if none.
	 */
	private volatile ActivityMonitor monitor;

	/**
	 * True if the text shown is an error.
	 */
	private volatile boolean error;

	private Label cText;

	private ProgressBar cProgress;

	private Button cCancel;

	public ReporterViewer(Composite parent, int style) {
		super(parent, style);
	}

	public void addCancelListener(ICancelListener listener) {
		cancelListeners.add(listener);
	}

	@Override
	protected void basicUpdateView() {
		ActivityMonitor current = monitor;
		String text = current != null && !error ? current.getText() : basicGetValue();
		cText.setText(text == null ? "" : text); //$NON-NLS-1$
		cText.setForeground(error ? cText.getDisplay().getSystemColor(SWT.COLOR_RED) : null);
		if (current != null && current.getTotalWork() > 0) {
			cProgress.setMaximum(1000);
			cProgress.setSelection((int) (1000 * Math.min(1, current.getWork() / current.getTotalWork())));
		} else {
			cProgress.setSelection(0);
		}
		boolean changed = setShown(cProgress, current != null);
		changed |= setShown(cCancel, current != null && cancelSupported);
		if (changed) {
			getControl().requestLayout();
		}
	}

	/**
	 * Clear the view; a running activity is no longer shown.
	 */
	public void clear() {
		monitor = null;
		error = false;
		setValue(null);
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		cText = new Label(composite, SWT.WRAP);
		cText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cProgress = new ProgressBar(composite, SWT.HORIZONTAL);
		cProgress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cCancel = new Button(composite, SWT.PUSH);
		cCancel.setText(PACKAGE.Messages.getString("ReporterViewer.cancel.label")); //$NON-NLS-1$
		cCancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		cCancel.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onCancel()));
		return composite;
	}

	protected void onCancel() {
		ActivityMonitor current = monitor;
		if (current != null) {
			current.cancelled = true;
		}
		for (ICancelListener listener : cancelListeners) {
			listener.cancel();
		}
	}

	/**
	 * Update the view in the UI thread.
	 */
	protected void refresh() {
		Control control = getControl();
		if (control == null || control.isDisposed()) {
			return;
		}
		control.getDisplay().asyncExec(() -> updateView());
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		ActivityMonitor result = new ActivityMonitor(message == null ? null : message.getString());
		monitor = result;
		error = false;
		refresh();
		return result;
	}

	@Override
	public void reportError(String title, String message, Throwable throwable, int flags) {
		String text = message == null && throwable != null ? throwable.getMessage() : message;
		report(title == null ? text : title + ": " + text, true); //$NON-NLS-1$
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		report(title == null ? message : title + ": " + message, false); //$NON-NLS-1$
	}

	@Override
	public void reportStatus(String message, int flags) {
		report(message, false);
	}

	private void report(String text, boolean isError) {
		Control control = getControl();
		if (control == null || control.isDisposed()) {
			return;
		}
		control.getDisplay().asyncExec(() -> {
			error = isError;
			setValue(text);
		});
	}

	public void setCancelSupported(boolean cancelSupported) {
		this.cancelSupported = cancelSupported;
		updateView();
	}

	/**
	 * Show or hide <code>control</code> (hidden controls take no space).
	 * 
	 * @return True if this changed the control.
	 */
	private boolean setShown(Control control, boolean shown) {
		if (control.getVisible() == shown) {
			return false;
		}
		control.setVisible(shown);
		((GridData) control.getLayoutData()).exclude = !shown;
		return true;
	}

}
