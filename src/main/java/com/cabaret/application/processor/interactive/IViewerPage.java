package com.cabaret.application.processor.interactive;

import org.eclipse.swt.graphics.GC;

/**
 * A page as a {@link PagedDocumentViewPartProcessor} shows it.
 */
public interface IViewerPage {

	/**
	 * The height in pixels at scale 1.
	 */
	public double getHeight();

	/**
	 * The width in pixels at scale 1.
	 */
	public double getWidth();

	/**
	 * Paint the page with its top left corner at (0, 0), enlarged by <code>scale</code>. Called on
	 * the UI thread or on the repaint thread.
	 */
	public void paint(GC gc, double scale);

	/**
	 * Free what the page holds; it is not shown any more.
	 */
	public void release();

}
