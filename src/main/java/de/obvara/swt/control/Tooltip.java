package de.obvara.swt.control;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.widgets.Control;

/**
 * A tool tip with a text for a control. A new Tooltip for a control replaces the one before; an
 * empty text shows no tool tip.
 */
public class Tooltip {

	private static final String KEY = Tooltip.class.getName();

	private final DefaultToolTip toolTip;

	/**
	 * @param hideOnMouseDown
	 *            Hide the tool tip when the mouse is pressed on it
	 * @param popupDelay
	 *            The delay in ms before the tool tip shows
	 */
	public Tooltip(Control control, String text, boolean hideOnMouseDown, int popupDelay) {
		Object previous = control.getData(KEY);
		if (previous instanceof Tooltip) {
			((Tooltip) previous).toolTip.deactivate();
		}
		toolTip = new DefaultToolTip(control, ToolTip.NO_RECREATE, false);
		toolTip.setText(text);
		toolTip.setHideOnMouseDown(hideOnMouseDown);
		toolTip.setPopupDelay(popupDelay);
		if (text == null || text.isEmpty()) {
			toolTip.deactivate();
		}
		control.setData(KEY, this);
	}

}
