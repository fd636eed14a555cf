package de.obvara.security.smartcard.explorer;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Answers a {@link RequestPassword} with a modal Swing dialog: the title and prompt of the
 * request, a password field, OK and Cancel. The request is finished with the password, or with
 * null when the dialog is cancelled or closed.
 */
public class RequestPasswordHandler implements IActivityHandler {

	private static String text(IMessage message) {
		return message == null ? "" : message.getString(); //$NON-NLS-1$
	}

	public RequestPasswordHandler() {
		super();
	}

	/**
	 * On the event dispatch thread (a cardlet run from the explorer waits there for the answer)
	 * the dialog is shown at once; from other threads later on that thread.
	 */
	@Override
	public <R> void activityEnter(IActivity<R> activity) {
		RequestPassword request = (RequestPassword) activity;
		if (SwingUtilities.isEventDispatchThread()) {
			ask(request);
		} else {
			SwingUtilities.invokeLater(() -> ask(request));
		}
	}

	protected void ask(RequestPassword request) {
		JPasswordField field = new JPasswordField(20);
		JOptionPane pane = new JOptionPane(new Object[] { text(request.getMessage()), field },
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = pane.createDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				text(request.getTitle()));
		dialog.addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				field.requestFocusInWindow();
			}
		});
		field.addActionListener(e -> pane.setValue(JOptionPane.OK_OPTION));
		dialog.setVisible(true);
		dialog.dispose();
		request.finish(Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? Secret.hide(field
				.getPassword()) : null);
	}

}
