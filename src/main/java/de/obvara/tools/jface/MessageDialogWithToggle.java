/*
 * Adds a checkbox below the message of the dialog and mirrors its state into a field on every
 * click. This keeps the last state readable after the dialog and its widgets are gone. The initial
 * state comes from the constructor.
 */
package de.obvara.tools.jface;

import de.obvara.tools.message.IMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A {@link MessageDialog} with a checkbox (the toggle) below the message.
 */
public class MessageDialogWithToggle extends MessageDialog {

	private final String toggleMessage;

	private boolean toggleState;

	public MessageDialogWithToggle(Shell parentShell, IMessage title, Image titleImage, IMessage message,
			int imageType, IMessage[] options, int defaultIndex, IMessage toggleMessage, boolean toggleState) {
		super(parentShell, title, titleImage, message, imageType, options, defaultIndex);
		// The toggle text is resolved to a string once, here; a null message gives null, which the
		// checkbox then shows as an empty label.
		this.toggleMessage = toString(toggleMessage);
		this.toggleState = toggleState;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Button toggleButton = new Button(parent, SWT.CHECK | SWT.LEFT);
		toggleButton.setText(toggleMessage == null ? "" : toggleMessage); //$NON-NLS-1$
		toggleButton.setSelection(toggleState);
		toggleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The state is copied on each selection because the button is disposed with the shell and
		// cannot be asked afterwards.
		toggleButton.addSelectionListener(
				SelectionListener.widgetSelectedAdapter(e -> toggleState = toggleButton.getSelection()));
		return toggleButton;
	}

	/**
	 * The state of the checkbox; kept after the dialog is closed.
	 */
	public boolean getToggleState() {
		return toggleState;
	}

}
