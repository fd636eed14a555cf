/*
 * Asks for a password with a PIN dialog parented on the display's active shell. The activity is
 * finished with the entered password when the user confirms and with null otherwise. Unlike the
 * other handlers here, it does not look up a parent shell for the activity.
 */
package de.obvara.tools.activity.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.dialog.ExtendedPINDialog;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

public class RequestPasswordHandler extends SWTActivityHandler {

	private static final ILogger Log = PACKAGE.Log;

	public RequestPasswordHandler() {
		super();
	}

	@Override
	protected <R>  void basicActivityEnter(IActivity<R>  activity) {
		final RequestPassword password = (RequestPassword) activity;
		Display display = DisplayProvider.get().getDisplay();
		// The active shell may be null, for example when no window of this display has focus, and
		// then the dialog has no parent.
		ExtendedPINDialog dialog = new ExtendedPINDialog(display.getActiveShell());
		dialog.setMessage(password.getMessage());
		dialog.setTitle(password.getTitle());
		int retCode = dialog.open();
		// Any result other than OK, including closing the window, finishes the request with null.
		if (retCode == Dialog.OK) {
			password.finish(dialog.getPassword());
		} else {
			password.finish(null);
		}
	}
}
