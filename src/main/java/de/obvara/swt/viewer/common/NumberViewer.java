package de.obvara.swt.viewer.common;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a Number in a text field, formatted and parsed by the format of the subclass. Empty text
 * gives null; text that does not parse as a whole leaves the value unchanged.
 */
public abstract class NumberViewer extends Viewer<Number> {

	private NumberFormat format;

	private Text cText;

	public NumberViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		String text = cText.getText().trim();
		if (text.isEmpty()) {
			basicSetValue(null);
			return;
		}
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(text, position);
		if (number != null && position.getIndex() == text.length()) {
			basicSetValue(number);
		}
	}

	@Override
	protected void basicUpdateView() {
		String text = basicGetValue() == null ? "" : format.format(basicGetValue()); //$NON-NLS-1$
		if (!text.equals(cText.getText())) {
			cText.setText(text);
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		format = createFormat();
		cText = new Text(parent, style);
		cText.addModifyListener(event -> updateModel());
		return cText;
	}

	/**
	 * The format for showing and parsing the number.
	 */
	protected abstract NumberFormat createFormat();

	/**
	 * @return The value as a double, 0 for null.
	 */
	public double doubleValue() {
		return getValue() == null ? 0 : getValue().doubleValue();
	}

	/**
	 * @return The value as an int, 0 for null.
	 */
	public int intValue() {
		return getValue() == null ? 0 : getValue().intValue();
	}

}
