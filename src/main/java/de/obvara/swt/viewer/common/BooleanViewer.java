package de.obvara.swt.viewer.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Edits a Boolean with a check box. A null value shows as unchecked.
 */
public class BooleanViewer extends Viewer<Boolean> {

	private Button cButton;

	public BooleanViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		basicSetValue(cButton.getSelection());
	}

	@Override
	protected void basicUpdateView() {
		cButton.setSelection(booleanValue());
	}

	/**
	 * @return The value, false for null.
	 */
	public boolean booleanValue() {
		return Boolean.TRUE.equals(getValue());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		cButton = new Button(parent, style | SWT.CHECK);
		cButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> updateModel()));
		return cButton;
	}

	/**
	 * The label of the check box.
	 */
	public void setText(String text) {
		cButton.setText(text);
	}

}
