package de.obvara.tools.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Helpers to set up {@link GridLayout}s and their {@link GridData} in the standard way.
 */
public final class GridLayoutTools {

	/**
	 * Let <code>control</code> fill its cell horizontally, <code>lines</code> text lines high
	 * (of the control's font).
	 * 
	 * @param grab
	 *            <code>true</code> to let the control take excess horizontal space.
	 */
	public static void applyHorizontalFill(Control control, int lines, boolean grab) {
		GridData data = new GridData(SWT.FILL, SWT.FILL, grab, false);
		GC gc = new GC(control);
		try {
			data.heightHint = lines * gc.getFontMetrics().getHeight();
		} finally {
			gc.dispose();
		}
		control.setLayoutData(data);
	}

	/**
	 * Give <code>composite</code> a grid layout of <code>numColumns</code> columns of unequal
	 * width, configured by {@link #configureLayout(GridLayout, boolean)}.
	 */
	public static void applyLayout(Composite composite, int numColumns, boolean margins) {
		GridLayout layout = new GridLayout(numColumns, false);
		configureLayout(layout, margins);
		composite.setLayout(layout);
	}

	/**
	 * Set the standard spacing and, if <code>margins</code>, the standard margins; without
	 * <code>margins</code> the layout has none (for a composite nested in a padded parent).
	 */
	public static void configureLayout(GridLayout layout, boolean margins) {
		Point spacing = org.eclipse.jface.layout.LayoutConstants.getSpacing();
		layout.horizontalSpacing = spacing.x;
		layout.verticalSpacing = spacing.y;
		if (margins) {
			Point marginSize = org.eclipse.jface.layout.LayoutConstants.getMargins();
			layout.marginWidth = marginSize.x;
			layout.marginHeight = marginSize.y;
		} else {
			layout.marginWidth = 0;
			layout.marginHeight = 0;
		}
	}

	private GridLayoutTools() {
	}

}
