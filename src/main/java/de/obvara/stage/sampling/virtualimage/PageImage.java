/*
 * Copies a BufferedImage into 24-bit SWT ImageData once, at construction, and draws it scaled on
 * each paint. The SWT Image is created lazily on the first paint for the GC's device and kept
 * until release disposes it. paint and release are synchronized because both read and reset that
 * cached image.
 */
package de.obvara.stage.sampling.virtualimage;

import com.cabaret.application.processor.interactive.IViewerPage;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * A viewer page that shows an image. Without an image (it could not be made) the page is an empty
 * A4 sheet (at 150 dpi) with a cross.
 */
public class PageImage implements IViewerPage {

	/**
	 * 1240 x 1754 pixels is A4 at 150 dpi: 8.27 in x 150 ≈ 1240 and 11.69 in x 150 ≈ 1754.
	 */
	private static final int EMPTY_WIDTH = 1240;

	private static final int EMPTY_HEIGHT = 1754;

	private final ImageData data;

	private Image image;

	/**
	 * @param bufferedImage
	 *            The image to show, or null
	 */
	public PageImage(BufferedImage bufferedImage) {
		super();
		if (bufferedImage == null) {
			data = null;
			return;
		}
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		// The red, green and blue masks match the 0xAARRGGBB packing that getRGB returns, so each
		// row is copied as it is.
		data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// One row buffer is reused for every line, so the copy needs width ints rather than a
		// buffer for the whole image.
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bufferedImage.getRGB(0, y, width, 1, row, 0, width);
			data.setPixels(0, y, width, row, 0);
		}
	}

	@Override
	public double getHeight() {
		return data == null ? EMPTY_HEIGHT : data.height;
	}

	@Override
	public double getWidth() {
		return data == null ? EMPTY_WIDTH : data.width;
	}

	@Override
	public synchronized void paint(GC gc, double scale) {
		// This is the size on screen; for example, a page 1240 wide at scale 0.5 is drawn 620
		// wide.
		int width = (int) Math.round(getWidth() * scale);
		int height = (int) Math.round(getHeight() * scale);
		if (data == null) {
			gc.drawRectangle(0, 0, width, height);
			gc.drawLine(0, 0, width, height);
			gc.drawLine(0, height, width, 0);
			return;
		}
		// The image is built on first use and cached, so later paints only draw it; release frees
		// it, and the next paint rebuilds it.
		if (image == null) {
			image = new Image(gc.getDevice(), data);
		}
		gc.drawImage(image, 0, 0, data.width, data.height, 0, 0, width, height);
	}

	@Override
	public synchronized void release() {
		if (image != null) {
			image.dispose();
			image = null;
		}
	}

}
