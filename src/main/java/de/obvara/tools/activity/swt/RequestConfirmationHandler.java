/*
 * Shows a RequestConfirmation activity as a message dialog on the UI thread. If a toggle message
 * is set it uses the variant with a checkbox; otherwise it uses a plain dialog that can be
 * maximized and resized. Both branches build the shell style from the modal and on-top flags and
 * register a listener that rewrites the dialog message whenever the confirmation fires an
 * AttributeChangedEvent. When the dialog shell is disposed, the listener is removed and the return
 * code is written back to the confirmation, plus the toggle state in the checkbox variant. Writing
 * results on dispose records them whether or not open blocks.
 */
package de.obvara.tools.activity.swt;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.jface.MessageDialog;
import de.obvara.tools.jface.MessageDialogWithToggle;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class RequestConfirmationHandler extends SWTActivityHandler {

	public RequestConfirmationHandler() {
		super();
	}

	@Override
	protected <R> void basicActivityEnter(final IActivity<R> activity) {
		// The cast assumes this handler is registered only for RequestConfirmation; any other
		// activity type throws ClassCastException.
		final RequestConfirmation<R> confirmation = (RequestConfirmation<R>) activity;
		final Shell shell = SWTActivityTools.getShellOrDefault(confirmation
				.getParent());
		// Brings the parent shell to the front so the dialog does not open behind other windows.
		shell.forceActive();
		// The large application icon is loaded through the confirmation's own class loader.
		final Image iconImage = SWTTools.getImage(SWTTools
				.getApplicationIcon(), null, confirmation.getClass()
				.getClassLoader(), EnumIconSize.LARGE, shell.getDisplay(), true);
		int imageType = getImageType(confirmation);
		if (confirmation.getToggleMessage() != null) {
			final MessageDialogWithToggle dialog = new MessageDialogWithToggle(
					shell, confirmation.getTitle(), iconImage,
					confirmation.getMessage(), imageType, confirmation
							.getOptions(), confirmation
							.getDefaultOptionIndex(), confirmation
							.getToggleMessage(), confirmation.isToggleValue());
			// Base style is a bordered, closable, titled window in the platform's default
			// orientation.
			int shellStyle = SWT.BORDER | SWT.CLOSE | SWT.TITLE
					| Window.getDefaultOrientation();
			if (confirmation.isModal()) {
				shellStyle |= SWT.APPLICATION_MODAL;
			}
			if (confirmation.isOnTop()) {
				shellStyle |= SWT.ON_TOP;
			}
			dialog.setShellStyle(shellStyle);
			// When not blocking, open returns at once, and results reach the confirmation only
			// through the dispose listener.
			dialog.setBlockOnOpen(confirmation.isBlock());
			final INotificationListener<AttributeChangedEvent> messageListener = event -> {
				// refresh the message when an attribute changes
				dialog.setMessage(confirmation.getMessage()
						.toString());
			};
			// Registered before the dialog opens, so message changes made while the dialog is up
			// are shown live.
			confirmation.addNotificationListener(AttributeChangedEvent.ID, messageListener);
			// create must come first; the JFace shell does not exist until then, so getShell on
			// the next line would be null.
			dialog.create();
			dialog.getShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					// Detaching on dispose stops later attribute events from writing to a dialog
					// that is gone.
					confirmation.removeNotificationListener(AttributeChangedEvent.ID, messageListener);
					confirmation.setToggleValue(dialog.getToggleState());
					confirmation.setSelectionIndex(dialog.getReturnCode());
				}
			});
			dialog.open();
		} else {
			final MessageDialog dialog = new MessageDialog(shell, confirmation
					.getTitle(), iconImage, confirmation.getMessage(),
					imageType, confirmation.getOptions(), confirmation
							.getDefaultOptionIndex());
			int shellStyle = SWT.BORDER | SWT.CLOSE | SWT.TITLE
			| Window.getDefaultOrientation();
			if (confirmation.isModal()) {
				shellStyle |= SWT.APPLICATION_MODAL;
			}
			if (confirmation.isOnTop()) {
				shellStyle |= SWT.ON_TOP;
			}
			// Only the variant without the toggle can be maximized and resized.
			shellStyle |= SWT.MAX | SWT.RESIZE;
			dialog.setShellStyle(shellStyle);
			dialog.setBlockOnOpen(confirmation.isBlock());
			final INotificationListener<AttributeChangedEvent> messageListener = event -> {
				// refresh the message when an attribute changes
				dialog.setMessage(confirmation.getMessage()
						.toString());
			};
			confirmation.addNotificationListener(AttributeChangedEvent.ID, messageListener);
			dialog.create();
			dialog.getShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					confirmation.removeNotificationListener(AttributeChangedEvent.ID, messageListener);
					confirmation.setSelectionIndex(dialog.getReturnCode());
				}
			});
			dialog.open();
		}
	}

	// image types: 1 error, 4 warning, 3 question, 2 information, 0 none
	private int getImageType(RequestConfirmation<?> activity) {
		// Checks run from highest to lowest priority: severity 25 gives 4 (warning) whatever the
		// options; severity 15 with two options gives 3 (question) and with one option gives 2;
		// severity 5 with three options still gives 3.
		int severity = activity.getSeverity();
		if (severity >= 30) {
			return 1;
		}
		if (severity >= 20) {
			return 4;
		}
		IMessage[] options = activity.getOptions();
		if (options != null && options.length > 1) {
			return 3;
		}
		if (severity >= 10) {
			return 2;
		}
		return 0;
	}
}
