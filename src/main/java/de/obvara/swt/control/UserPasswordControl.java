/*
 * Lays out a two-column grid with a label and a text field in each row, for a user name and a
 * masked password. The getters read the fields' current text, and the setters and setEnabled write
 * to them.
 */
package de.obvara.swt.control;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Fields for a user name and a password. Null values show as empty fields.
 */
public class UserPasswordControl extends Composite {

	private static final IMessageBundle Msg = MessageTools.getMessageBundle(UserPasswordControl.class);

	private final Text cUserName;

	private final Text cPassword;

	public UserPasswordControl(Composite parent, int style) {
		super(parent, style);
		// Two columns of unequal width, with no margins, so the fields line up with the
		// surrounding layout.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		Label userNameLabel = new Label(this, SWT.NONE);
		userNameLabel.setText(Msg.getString("UserPasswordControl.userName.label")); //$NON-NLS-1$
		cUserName = new Text(this, SWT.BORDER);
		// Each field takes the spare horizontal space, while its label keeps its natural width.
		cUserName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label passwordLabel = new Label(this, SWT.NONE);
		passwordLabel.setText(Msg.getString("UserPasswordControl.password.label")); //$NON-NLS-1$
		// SWT.PASSWORD masks the typed characters.
		cPassword = new Text(this, SWT.BORDER | SWT.PASSWORD);
		cPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	public String getPassword() {
		return cPassword.getText();
	}

	public String getUserName() {
		return cUserName.getText();
	}

	/**
	 * Enables or disables the fields too (SWT does not gray out the children of a composite).
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Applies to both labels and both fields.
		for (Control child : getChildren()) {
			child.setEnabled(enabled);
		}
	}

	public void setPassword(String password) {
		// SWT's Text.setText rejects null, so null is mapped to "". A null set therefore reads
		// back as an empty string.
		cPassword.setText(password == null ? "" : password); //$NON-NLS-1$
	}

	public void setUserName(String userName) {
		cUserName.setText(userName == null ? "" : userName); //$NON-NLS-1$
	}

}
