package de.obvara.swt.paint;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * One repaint of the buffered image of a {@link Repainter}'s canvas, made for a paint event.
 * <p>
 * The image covers the client area of the canvas; its origin in the view is the selection of the
 * canvas' scroll bars ({@link #x}, {@link #y}). The task first moves the content of the previous
 * image to the new origin and size ({@link #doScroll()}), then paints the invalid region: on the
 * repaint thread into a copy of the image ({@link #run()}, event {@link Repainter#EVT_REPAINTSLOW}),
 * and, if that takes too long, in the meantime on the UI thread into the image itself
 * ({@link #doFast()}, event {@link Repainter#EVT_REPAINTFAST}). The invalid region is filled with
 * the canvas background first and set as clipping of the GC.
 * <p>
 * The painting is done by the listeners that the canvas has for these event types when the task is
 * made (<code>canvas.addListener(Repainter.EVT_REPAINTSLOW, listener)</code>). They are called
 * directly, on the painting thread, with an {@link Event} whose <code>gc</code> is the GC to paint
 * in, whose bounds are those of the invalid region (of {@link #drawRect} for
 * {@link Repainter#EVT_REPAINTTRANSIENT}) and whose <code>data</code> is the task. A slow listener
 * should stop when {@link #isCancelled()}.
 * 
 * @param <P>
 *            The type of the pages the client paints (typing only).
 */
public class RepaintTask<P> implements Runnable {

	private static final int[] EVENT_TYPES = { Repainter.EVT_REPAINTFAST, Repainter.EVT_REPAINTSLOW,
			Repainter.EVT_REPAINTTRANSIENT };

	private final Repainter repainter;

	private final Composite canvas;

	private final Display display;

	private final Color background;

	private final Map<Integer, Listener[]> listeners = new HashMap<>();

	private final int imageType;

	private final int generation;

	private volatile boolean cancelled;

	private volatile boolean finished;

	private boolean started;

	/**
	 * The origin of the image in the view.
	 */
	public int x;

	public int y;

	/**
	 * The size of the image (the client area of the canvas, at least 1x1).
	 */
	public int width;

	public int height;

	/**
	 * The area of the canvas to draw from the image (the area of the paint event).
	 */
	public Rectangle drawRect;

	/**
	 * The whole image is to be painted anew.
	 */
	public boolean clear;

	/**
	 * The result is not ready in the paint event: the repainter draws it when it is finished.
	 */
	public boolean renderOffline;

	/**
	 * The previous image (null for the first paint).
	 */
	public Image sourceImage;

	/**
	 * The image shown until the result is ready, painted by {@link #doFast()}.
	 */
	public Image fastImage;

	/**
	 * The image painted by {@link #run()}.
	 */
	public Image resultImage;

	/**
	 * The region invalidated since the previous paint (null if none), in the coordinates of the
	 * previous image.
	 */
	public Region sourceRegion;

	public Area sourceArea;

	/**
	 * The region to paint, in the coordinates of this image; the same as {@link #invalidArea}.
	 */
	public Region invalidRegion;

	public Area invalidArea;

	/**
	 * Made on the UI thread for the paint <code>event</code> of the repainter's canvas.
	 * 
	 * @param imageType
	 *            The kind of image the client paints (its own value).
	 * @param generation
	 *            The state of the client's view the task paints (its own value).
	 */
	public RepaintTask(Repainter repainter, Event event, int imageType, int generation) {
		this.repainter = repainter;
		this.imageType = imageType;
		this.generation = generation;
		this.canvas = repainter.getEditor();
		this.display = canvas.getDisplay();
		this.background = canvas.getBackground();
		for (int type : EVENT_TYPES) {
			listeners.put(type, canvas.getListeners(type));
		}
		Rectangle clientArea = canvas.getClientArea();
		ScrollBar horizontalBar = canvas.getHorizontalBar();
		ScrollBar verticalBar = canvas.getVerticalBar();
		x = horizontalBar == null ? 0 : horizontalBar.getSelection();
		y = verticalBar == null ? 0 : verticalBar.getSelection();
		width = Math.max(1, clientArea.width);
		height = Math.max(1, clientArea.height);
		drawRect = new Rectangle(event.x, event.y, event.width, event.height);
	}

	/**
	 * Stop the task. If it is not running yet, its resources are released and the client is told
	 * at once; a running task ends as cancelled.
	 */
	public void cancel() {
		synchronized (this) {
			if (finished || cancelled) {
				return;
			}
			cancelled = true;
			if (started) {
				return;
			}
		}
		repainter.slowCancelled(this);
	}

	/**
	 * Nothing is invalid: the current image is shown as it is.
	 */
	public void doEmpty() {
		repainter.emptyFinished(this);
	}

	/**
	 * Paint the invalid region into {@link #fastImage} on the UI thread, as a stand-in until the
	 * result of the repaint thread is ready.
	 */
	public void doFast() {
		paint(fastImage, Repainter.EVT_REPAINTFAST);
	}

	/**
	 * Prepare the slow painting on the UI thread: the result starts as a copy of the fast image.
	 */
	public void doPrepare() {
		resultImage = new Image(display, fastImage, SWT.IMAGE_COPY);
	}

	/**
	 * Move the content of the previous image to the origin and size of this task. The invalid
	 * region moves with the content; the parts the previous image does not cover become invalid.
	 */
	public void doScroll() {
		if (sourceImage == null) {
			invalidate(new Rectangle(0, 0, width, height), null);
			return;
		}
		int dx = repainter.getCurrentX() - x;
		int dy = repainter.getCurrentY() - y;
		if (dx == 0 && dy == 0 && fastImage == sourceImage) {
			return;
		}
		Image copy = fastImage == sourceImage ? new Image(display, sourceImage, SWT.IMAGE_COPY) : sourceImage;
		GC gc = new GC(fastImage);
		try {
			gc.setBackground(background);
			gc.fillRectangle(0, 0, width, height);
			gc.drawImage(copy, dx, dy);
		} finally {
			gc.dispose();
			if (copy != sourceImage) {
				copy.dispose();
			}
		}
		invalidRegion.translate(dx, dy);
		invalidArea.transform(AffineTransform.getTranslateInstance(dx, dy));
		Rectangle moved = sourceImage.getBounds();
		moved.x = dx;
		moved.y = dy;
		invalidate(new Rectangle(0, 0, width, height), moved);
	}

	/**
	 * The state of the client's view the task paints, as given when it was made.
	 */
	public int getGeneration() {
		return generation;
	}

	/**
	 * The kind of image the client paints, as given when it was made.
	 */
	public int getImageType() {
		return imageType;
	}

	public Repainter getRepainter() {
		return repainter;
	}

	/**
	 * Add <code>area</code> less <code>covered</code> (may be null) to the invalid region.
	 */
	private void invalidate(Rectangle area, Rectangle covered) {
		Region region = new Region(display);
		try {
			region.add(area);
			Area awtArea = new Area(new Rectangle2D.Float(area.x, area.y, area.width, area.height));
			if (covered != null) {
				region.subtract(covered);
				awtArea.subtract(
						new Area(new Rectangle2D.Float(covered.x, covered.y, covered.width, covered.height)));
			}
			invalidRegion.add(region);
			invalidArea.add(awtArea);
		} finally {
			region.dispose();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Send the event <code>type</code> to the canvas' listeners for it, to paint into
	 * <code>gc</code>.
	 */
	public void notifyListeners(GC gc, int type) {
		Listener[] typeListeners = listeners.get(type);
		if (typeListeners == null || typeListeners.length == 0) {
			return;
		}
		Rectangle bounds = type == Repainter.EVT_REPAINTTRANSIENT || invalidRegion == null ? drawRect
				: invalidRegion.getBounds();
		Event event = new Event();
		event.type = type;
		event.display = display;
		event.widget = canvas;
		event.gc = gc;
		event.data = this;
		event.x = bounds.x;
		event.y = bounds.y;
		event.width = bounds.width;
		event.height = bounds.height;
		for (Listener listener : typeListeners) {
			listener.handleEvent(event);
		}
	}

	/**
	 * Fill the invalid region of <code>image</code> with the background and let the listeners for
	 * <code>type</code> paint it.
	 */
	private void paint(Image image, int type) {
		GC gc = new GC(image);
		try {
			gc.setClipping(invalidRegion);
			gc.setBackground(background);
			gc.fillRectangle(0, 0, width, height);
			notifyListeners(gc, type);
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Dispose the result image unless the repainter took it over (or it is the fast image).
	 */
	public synchronized void release() {
		if (resultImage != null && resultImage != fastImage && !resultImage.isDisposed()) {
			resultImage.dispose();
		}
		resultImage = null;
	}

	/**
	 * Paint the invalid region into {@link #resultImage} on the repaint thread and hand the result
	 * to the repainter.
	 */
	@Override
	public void run() {
		synchronized (this) {
			if (cancelled) {
				return;
			}
			started = true;
		}
		try {
			paint(resultImage, Repainter.EVT_REPAINTSLOW);
			repainter.slowFinished(this);
		} catch (Throwable e) {
			// a newer paint may have taken the region over while this one ran
			if (cancelled) {
				repainter.slowCancelled(this);
			} else {
				repainter.slowError(this, e);
			}
		}
	}

	public void setFinished() {
		finished = true;
	}

}
