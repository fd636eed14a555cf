package de.obvara.swt.viewer.xml;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * Colors the text of the XML tree with a system color (an SWT.COLOR_* constant).
 */
public class XMLStyler extends Styler {

	private final int colorId;

	public XMLStyler(int colorId) {
		this.colorId = colorId;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		textStyle.foreground = Display.getCurrent().getSystemColor(colorId);
	}

}
