/*
 * Wizard page that logs in through the wizard's ensureAuthenticated and lets Next or Finish
 * proceed only once that succeeds. When first shown, it presses Next or Finish itself,
 * asynchronously, so the login starts without user action. An error from that automatic attempt is
 * not shown, while later failures put the wizard's error text on the page.
 */
package de.obvara.security.device.bnotk.ui;

import com.cabaret.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LoginPage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ID = LoginPage.class.getName();

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	private Label label;

	// The login is started automatically when the page is first shown; a
	// failure of that attempt does not set an error message on the page.
	private boolean ignoreLoginException = false;

	/**
	 * True while authenticate runs. A re-entrant call then returns false instead of starting a
	 * second login.
	 */
	private boolean active = false;

	public LoginPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("LoginPage.Title")); //$NON-NLS-1$
		setMayBeSkipped(false);
	}

	protected boolean authenticate() {
		if (active) {
			// guard against double call
			return false;
		}

		active = true;
		try {
			// spend some time for authentication
			if (getWizard().ensureAuthenticated()) {
				setErrorMessage(null);
				// Success resets the flag, so a later failure is reported.
				ignoreLoginException = false;
				return true;
			} else {
				if (ignoreLoginException) {
					// The flag is cleared after one suppressed failure, so only the automatic
					// attempt stays silent.
					ignoreLoginException = false;
				} else {
					setErrorMessage(getWizard().getAuthenticationErrorMessage());
				}
				return false;
			}
		} finally {
			active = false;
		}

	}

	protected void continueWizard() {
		final ExtendedWizardDialog container = (ExtendedWizardDialog) getContainer();
		// Posted with asyncExec, so the press happens after the current event finishes rather than
		// inside pageVisibleFirstTime.
		container.getShell().getDisplay().asyncExec(
				() -> {
					// Presses Finish when the current page has no successor, otherwise Next. On
					// this page, either path goes through authenticate via the overrides below.
					if (container.getCurrentPage().getNextPage() == null) {
						container.doFinishPressed();
					} else {
						container.doNextPressed();
					}
				});
	}

	/**
	 * Create contents of the page.
	 *
	 * @param parent
	 */
	protected Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		GridLayoutTools.configureLayout(layout, true);
		composite.setLayout(layout);

		label = new Label(composite, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		label.setLayoutData(data);
		label.setText(Msg.getString("LoginPage.Label"));
		return composite;
	}

	@Override
	protected boolean finishPressed() {
		// The inherited finish runs only if authentication succeeds.
		return authenticate() && super.finishPressed();
	}

	@Override
	public BNotKDigestSignerWizard getWizard() {
		return (BNotKDigestSignerWizard) super.getWizard();
	}

	@Override
	protected boolean nextPressed() {
		return authenticate() && super.nextPressed();
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		// Set before continueWizard so that a failure of the automatic login is not shown.
		ignoreLoginException = true;
		continueWizard();
	}
}
