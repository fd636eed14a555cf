package de.obvara.swt.dialog;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog asking for a PIN or password in a hidden text field, below a message. After OK
 * {@link #getPassword()} is the text typed, as a {@link Secret}; the field is cleared then.
 */
public class ExtendedPINDialog extends Dialog {

	private IMessage title;

	private IMessage message;

	private Text passwordText;

	private Secret password;

	public ExtendedPINDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title.getString());
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (message != null) {
			Label messageLabel = new Label(composite, SWT.WRAP);
			GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
			data.widthHint = convertWidthInCharsToPixels(50);
			messageLabel.setLayoutData(data);
			messageLabel.setText(message.getString());
		}
		passwordText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		passwordText.setFocus();
		return composite;
	}

	/**
	 * The text typed, null unless the dialog was closed with OK.
	 */
	public Secret getPassword() {
		return password;
	}

	@Override
	protected void okPressed() {
		char[] chars = passwordText.getTextChars();
		password = Secret.hide(chars);
		Arrays.fill(chars, '\0');
		passwordText.setText(""); //$NON-NLS-1$
		super.okPressed();
	}

	public void setMessage(IMessage message) {
		this.message = message;
	}

	public void setTitle(IMessage title) {
		this.title = title;
	}

}
