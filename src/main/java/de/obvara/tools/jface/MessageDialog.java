package de.obvara.tools.jface;

import de.obvara.tools.message.IMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog whose texts are {@link IMessage}s and whose buttons are the given options.
 * <p>
 * The return code is the index of the option chosen, or {@link SWT#DEFAULT} (-1) if the dialog was
 * closed without a choice; it is set already when the shell is disposed. The image types are those
 * of the JFace dialog (0 none, 1 error, 2 information, 3 question, 4 warning).
 */
public class MessageDialog extends org.eclipse.jface.dialogs.MessageDialog {

	static String toString(IMessage message) {
		return message == null ? null : message.getString();
	}

	static String[] toStrings(IMessage[] messages) {
		if (messages == null) {
			return new String[0];
		}
		String[] strings = new String[messages.length];
		for (int i = 0; i < messages.length; i++) {
			strings[i] = toString(messages[i]);
		}
		return strings;
	}

	public MessageDialog(Shell parentShell, IMessage title, Image titleImage, IMessage message, int imageType,
			IMessage[] options, int defaultIndex) {
		super(parentShell, toString(title), titleImage, toString(message), imageType, defaultIndex,
				toStrings(options));
	}

	/**
	 * Closing the window is no choice: the return code is {@link SWT#DEFAULT} before the shell is
	 * disposed.
	 */
	@Override
	protected void handleShellCloseEvent() {
		setReturnCode(SWT.DEFAULT);
		close();
	}

	/**
	 * Show <code>text</code> as the message; may be called from any thread.
	 */
	public void setMessage(String text) {
		message = text;
		if (messageLabel == null || messageLabel.isDisposed()) {
			return;
		}
		Display display = messageLabel.getDisplay();
		Runnable update = () -> {
			if (messageLabel.isDisposed()) {
				return;
			}
			messageLabel.setText(message == null ? "" : message); //$NON-NLS-1$
			messageLabel.getShell().layout(true, true);
		};
		if (display.getThread() == Thread.currentThread()) {
			update.run();
		} else {
			display.asyncExec(update);
		}
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle);
	}

}
