/*
 * Gives a scrolled composite a forced vertical bar and, on each resize, sizes its content to the
 * visible width and at least the visible height.
 */
package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A customized ScrolledComposite that only shows one scrollbar
 */
public class VerticallyScrolledComposite extends ScrolledComposite {

	private Listener resizeListener = new Listener() {
		@Override
		public void handleEvent(final Event event) {
			resizeContent();
		}
	};

	public VerticallyScrolledComposite(final Composite parent, int style) {
		super(parent, style | SWT.V_SCROLL);
		addListener(SWT.Resize, resizeListener);
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean flushCache) {
		// Reports the content's preferred size. Without content, the default size is reported.
		if (getContent() == null)
			return super.computeSize(wHint, hHint, flushCache);
		return getContent().computeSize(wHint, hHint, flushCache);
	}

	/**
	 * resizes the content according to the available size
	 */
	public void resizeContent() {
		if (getContent() == null)
			return;
		// The inner size excludes the border on both sides; e.g. a 204x104 composite with border 2
		// leaves 200x100.
		int widthAvailable = getSize().x - (getBorderWidth() * 2);
		int heightAvailable = getSize().y - (getBorderWidth() * 2);
		Point size = getContent().computeSize(widthAvailable, SWT.DEFAULT);
		int overflow = size.x - widthAvailable;
		// Content wider than the space, e.g. 250 in 200, gives an overflow of 50 and is recomputed
		// at width 150.
		if (overflow > 0) {
			size = getContent().computeSize(widthAvailable - overflow, SWT.DEFAULT);
		}
		// Taller content keeps its own height and is narrowed further by the vertical bar's width;
		// shorter content is stretched to fill the visible height.
		if (size.y > heightAvailable) {
			size = getContent().computeSize(
					widthAvailable - overflow - getVerticalBar().getSize().x, SWT.DEFAULT);
		} else {
			size.y = heightAvailable;
		}
		getContent().setSize(size);
	}

}
