package de.obvara.swt.dialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog asking for a line of text, or several lines ({@link #setMultiline(boolean)}), or a
 * hidden text (a password). {@link #open()} returns 0 for OK; {@link #getValue()} is then the text.
 */
public class InputDialog extends org.eclipse.jface.dialogs.InputDialog {

	private static final int MULTILINE_LINES = 8;

	private final boolean password;

	private boolean multiline;

	/**
	 * @param validator
	 *            checks the text as it is typed; null accepts any text.
	 * @param password
	 *            <code>true</code> to hide the typed characters (single line only).
	 */
	public InputDialog(Shell parentShell, String title, String message, IInputValidator validator,
			String initialValue, boolean password) {
		super(parentShell, title, message, initialValue, validator);
		this.password = password;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control area = super.createDialogArea(parent);
		if (multiline) {
			GridData data = (GridData) getText().getLayoutData();
			data.verticalAlignment = SWT.FILL;
			data.grabExcessVerticalSpace = true;
			data.heightHint = MULTILINE_LINES * getText().getLineHeight();
		}
		return area;
	}

	@Override
	protected int getInputTextStyle() {
		if (multiline) {
			return SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL;
		}
		if (password) {
			return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
		}
		return super.getInputTextStyle();
	}

	@Override
	protected boolean isResizable() {
		return multiline;
	}

	/**
	 * <code>true</code> to edit several lines; set before the dialog is opened.
	 */
	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

}
