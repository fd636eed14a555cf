/*
 * Keeps a String value and a Text widget in step: modify events copy the text into the value, and
 * updating the view writes the value back.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a String in a text field. A null value shows as empty text.
 */
public class TextViewer extends Viewer<String> {

	private Text cText;

	public TextViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		// Empty text is stored as "", not null, so a null value turns into "" once the user edits.
		basicSetValue(cText.getText());
	}

	@Override
	protected void basicUpdateView() {
		String text = basicGetValue() == null ? "" : basicGetValue(); //$NON-NLS-1$
		// Comparing first avoids a needless setText and the modify event it would fire.
		if (!text.equals(cText.getText())) {
			cText.setText(text);
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		cText = new Text(parent, style);
		cText.addModifyListener(event -> updateModel());
		return cText;
	}

}
