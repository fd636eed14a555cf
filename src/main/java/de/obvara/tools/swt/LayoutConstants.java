package de.obvara.tools.swt;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * Standard sizes of layouts in pixels, derived from the dialog font. Call on the UI thread.
 */
public final class LayoutConstants {

	/**
	 * The width of an entry field, 50 average characters of the dialog font.
	 */
	public static int getEntryFieldWidth() {
		return 50 * getCharWidth();
	}

	/**
	 * The indent of a control that depends on the control above it.
	 */
	public static int getIndent() {
		return org.eclipse.jface.layout.LayoutConstants.getIndent();
	}

	/**
	 * The width of a medium entry field, 25 average characters of the dialog font.
	 */
	public static int getMediumEntryFieldWidth() {
		return 25 * getCharWidth();
	}

	private static int getCharWidth() {
		GC gc = new GC(Display.getCurrent());
		try {
			gc.setFont(JFaceResources.getDialogFont());
			return (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		} finally {
			gc.dispose();
		}
	}

	private LayoutConstants() {
	}

}
