package de.obvara.swt.control.edget;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The canvas of an editor gadget, painted by a {@link de.obvara.swt.paint.Repainter}.
 */
public class EdgetCanvas extends Canvas {

	public EdgetCanvas(Composite parent, int style) {
		super(parent, style);
	}

}
