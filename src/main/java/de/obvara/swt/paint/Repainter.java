package de.obvara.swt.paint;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.Level;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Zeichnet den Inhalt eines EdgetCanvas, bei Bedarf in einem eigenen Thread.
 * 
 */
public class Repainter {

	/**
	 * The number of milliseconds onPaint waits for the repaint thread; a clear request waits ten
	 * times as long.
	 */
	public static final int MAX_WAITTASK = 100;

	/**
	 * Dieses Ereignis wird wahrend des Zeichnens versendet.
	 * 
	 * @see RepaintTask
	 */
	public final static int EVT_REPAINTFAST = 1026;

	/**
	 * Dieses Ereignis wird wahrend des Zeichnens versendet.
	 * 
	 * @see RepaintTask
	 */
	public final static int EVT_REPAINTSLOW = 1027;

	/**
	 * Dieses Ereignis wird versendet, wenn das aktuelle Bild auf den
	 * Bildschirm uebertragen wird. The task's drawRect defines the area drawn
	 * in the gc.
	 * 
	 * @see RepaintTask
	 */
	public final static int EVT_REPAINTTRANSIENT = 1028;

	protected static boolean renderConcurrent = true;

	/**
	 * effectively single-threaded scheduler for off-thread repainting
	 */
	private static ExecutorService repaintExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue(), ThreadTools.newThreadFactoryDaemon("repaint thread", Thread.MAX_PRIORITY));

	/**
	 * This is static, so it switches every Repainter. The old executor is shut down and its queued
	 * tasks may still run. The replacement pool uses the default thread factory, not the daemon
	 * factory.
	 */
	public static void setRenderConcurrent(final boolean enable) {
		if (Repainter.renderConcurrent == enable) {
			return;
		}
		Repainter.renderConcurrent = enable;

		if (repaintExecutor != null) {
			repaintExecutor.shutdown();
		}
		if (renderConcurrent) {
			repaintExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
		} else {
			repaintExecutor = new SynchronousExecutorService();
		}
	}

	protected EdgetCanvas editor;

	protected int currentX = 0;

	protected int currentY = 0;

	protected int currentWidth = 0;

	protected boolean clear = false;

	protected int currentHeight = 0;

	/**
	 * Das aktuelle Bild der Pageview.
	 */
	protected volatile Image currentImage;

	protected volatile Region invalidRegion;

	protected volatile Area invalidArea;

	private final Listener listenPaint = new Listener() {
		@Override
		public void handleEvent(final Event e) {
			try {
				onPaint(e);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	};

	@SuppressWarnings("unused")
	private final PaintListener listenPaintError = new PaintListener() {
		@Override
		public void paintControl(final PaintEvent e) {
			onPaintError(e);
		}
	};

	/**
	 * The strategy to use when repainting a part of the view.
	 */
	protected final IRepaintClient repaintClient;

	private final DisposeListener listenDispose = new DisposeListener() {
		@Override
		public void widgetDisposed(final DisposeEvent e) {
			onDispose();
		}
	};

	/**
	 * Set on Cocoa by slowFinished just before redraw, so the next paint only copies the finished
	 * image instead of starting a task.
	 */
	private boolean reentry;

	private Future repaintFuture;

	private RepaintTask repaintTask;

	// only used to synchronize changes to the task.
	private Object taskLock = new Object();

	// Disposed is true as soon as the tool is vanishing.
	private boolean disposed = false;

	private BusyIndicator busyIndicator;

	public Repainter(final EdgetCanvas editor, final IRepaintClient repaintClient) {
		super();
		if (editor == null) {
			throw new NullPointerException("composite can't be null");
		}
		if (repaintClient == null) {
			throw new NullPointerException("repaint functor can't be null");
		}
		this.editor = editor;
		this.repaintClient = repaintClient;
		init(editor);
	}

	/**
	 * Invalidates the whole current buffer. The clear flag passes to the next task and stretches
	 * its wait to 1000 ms.
	 */
	public void clear() {
		if (isDisposed()) {
			return;
		}
		clear = true;
		invalidate(0, 0, currentWidth, currentHeight);
	}

	/**
	 * Tints the region semi-transparent red. It leaves the gc with a null transform, alpha 50 and
	 * the region as clipping.
	 */
	protected void debugDrawRegion(final GC gc, final Region region) {
		if (region != null) {
			gc.setTransform(null);
			gc.setAlpha(50);
			Color color = new Color(gc.getDevice(), 200, 0, 0);
			gc.setBackground(color);
			gc.setClipping(region);
			gc.fillRectangle(0, 0, currentWidth, currentHeight);
			color.dispose();
		}
	}

	/**
	 * Draws the task's drawRect part of the image to the gc. The part is
	 * first drawn to a buffer, where the transient listeners may paint on top
	 * of it, and then copied to the gc.
	 * 
	 * The drawn area is cropped to the bounds of the image.
	 */
	protected void drawImg(final RepaintTask task, final GC gc, final Image image) {
		// The buffer covers the whole current image, not only the drawn rectangle.
		Image bufferImage = new Image(getDisplay(), currentWidth, currentHeight);
		GC bufferGc = new GC(bufferImage);
		try {
			// This is the task's own drawRect, so the cropping below changes task.drawRect in
			// place.
			Rectangle tileRegion = task.drawRect;
			Rectangle imageBounds = image.getBounds();

			if (tileRegion.x >= imageBounds.width || tileRegion.y >= imageBounds.height) {
				// the area starts outside of the image
				return;
			}
			if (tileRegion.x < 0) {
				tileRegion.width += tileRegion.x;
				tileRegion.x = 0;
			}
			if (tileRegion.y < 0) {
				tileRegion.height += tileRegion.y;
				tileRegion.y = 0;
			}
			if (tileRegion.width <= 0 || tileRegion.height <= 0) {
				// the area ends before the image
				return;
			}
			// Crops to the image's right and bottom edges. For example, an image 500 wide with
			// x=450 and width=100 gives width 50.
			if (tileRegion.x + tileRegion.width > imageBounds.width) {
				tileRegion.width = imageBounds.width - tileRegion.x;
			}
			if (tileRegion.y + tileRegion.height > imageBounds.height) {
				tileRegion.height = imageBounds.height - tileRegion.y;
			}
			bufferGc.drawImage(image, tileRegion.x, tileRegion.y, tileRegion.width, tileRegion.height, tileRegion.x,
					tileRegion.y, tileRegion.width, tileRegion.height);
			bufferGc.setClipping((Rectangle) null);
			// Transient listeners paint into the buffer, so their overlays never reach
			// currentImage.
			task.notifyListeners(bufferGc, Repainter.EVT_REPAINTTRANSIENT);
			gc.drawImage(bufferImage, tileRegion.x, tileRegion.y, tileRegion.width, tileRegion.height, tileRegion.x,
					tileRegion.y, tileRegion.width, tileRegion.height);
		} finally {
			bufferGc.dispose();
			bufferImage.dispose();
		}
	}

	/**
	 * Finished is set under taskLock so the isFinished checks in onPaint see it before the task is
	 * released.
	 */
	protected void emptyFinished(final RepaintTask task) {
		synchronized (taskLock) {
			task.setFinished();
		}
		task.release();
		repaintClient.repaintFinished(task);
	}

	/**
	 * Die Hoehe des aktuellen Buffers.
	 * 
	 */
	public int getCurrentHeight() {
		return currentHeight;
	}

	/**
	 * Die Breite des aktuellen Buffers.
	 * 
	 */
	public int getCurrentWidth() {
		return currentWidth;
	}

	/**
	 * Die x-Position des aktuellen Buffers.
	 * 
	 */
	public int getCurrentX() {
		return currentX;
	}

	/**
	 * Die y-Position des aktuellen Buffers.
	 * 
	 */
	public int getCurrentY() {
		return currentY;
	}

	public Display getDisplay() {
		return editor.getDisplay();
	}

	public EdgetCanvas getEditor() {
		return editor;
	}

	/**
	 * Return an estimation for the size of the Executor queue
	 * 
	 * @return estimated queue size
	 */
	protected int getExecutorQueueSize() {
		// Any other executor reports 2, which makes isWaitRepaint false.
		if (repaintExecutor instanceof ThreadPoolExecutor) {
			return ((ThreadPoolExecutor) repaintExecutor).getQueue().size();
		}
		return 2;
	}

	private void init(final Composite composite) {
		composite.addListener(SWT.Paint, listenPaint);
		composite.addDisposeListener(listenDispose);
	}

	/**
	 * Accumulates into an SWT Region and an AWT Area kept in step. They are created lazily and
	 * handed to the next task in taskInitialize. This does not trigger a redraw.
	 */
	public void invalidate(final int x, final int y, final int w, final int h) {
		if (isDisposed()) {
			return;
		}
		if (invalidRegion == null) {
			invalidRegion = new Region(editor.getDisplay());
			invalidArea = new Area();
		}
		invalidRegion.add(x, y, w, h);
		invalidArea.add(new Area(new Rectangle2D.Float(x, y, w, h)));
	}

	/**
	 * Return whether we have to shutdown the view.
	 * 
	 * 
	 */
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Return whether we want to wait for the worker threads result.
	 * 
	 */
	protected boolean isWaitRepaint() {
		// On GTK the paint never waits. Elsewhere it waits only if at most one task is queued.
		if (SWT.getPlatform().equals("gtk")) {
			return false;
		}
		return getExecutorQueueSize() <= 1;
	}

	/**
	 * Das Objekt ist dabei, freigegeben zu werden.
	 * 
	 */
	protected void onDispose() {
		// Set first so invalidate, clear and queued asyncExec runnables return early.
		disposed = true;
		synchronized (taskLock) {
			taskUninitialize();
		}
		if (busyIndicator != null) {
			busyIndicator.dispose();
			busyIndicator = null;
		}
		if (currentImage != null) {
			currentImage.dispose();
			currentImage = null;
		}
		if (invalidRegion != null) {
			invalidRegion.dispose();
			invalidRegion = null;
			invalidArea = null;
		}
	}

	/**
	 * Das Paint-Ereignis aus dem Composite.
	 * This code has two different states: a redraw requested after offline
	 * rendering has finished, or a new paint request.
	 * The task handling is synchronized on taskLock, as the repaint thread
	 * works on the same task.
	 * 
	 * 
	 */
	protected void onPaint(final Event event) {

		synchronized (taskLock) {
			// redraw requested after offline rendering finished:
			// just draw the current image using the given gc.
			if (reentry) {
				reentry = false;
				drawImg(repaintTask, event.gc, this.currentImage);
				return;
			}

			// new image request
			taskUninitialize();
			// prepare a new repainting task for the current image
			repaintTask = repaintClient.createRepaintTask(this, event);
			taskInitialize();
		}

		// do all the work that can be done immediately
		repaintTask.doScroll();
		// dispose the source image if it was replaced
		if (repaintTask.sourceImage != null && repaintTask.fastImage != repaintTask.sourceImage) {
			repaintTask.sourceImage.dispose();
		}
		// update bounds of the current image
		currentX = repaintTask.x;
		currentY = repaintTask.y;
		currentWidth = repaintTask.width;
		currentHeight = repaintTask.height;

		if (!repaintTask.invalidRegion.isEmpty()) {
			// do repaint
			repaintTask.doPrepare();

			repaintFuture = repaintExecutor.submit(repaintTask);
			boolean waitDone = false;
			// if we are to wait for, let's do so.
			// timeouts, cancellation and interrupts are ignored.
			try {
				if (isWaitRepaint()) {
					long timeout = MAX_WAITTASK;
					if (repaintTask.clear) {
						timeout *= 10;
					}
					// A slow task throws TimeoutException here, which is caught and leaves
					// waitDone false.
					repaintFuture.get(timeout, TimeUnit.MILLISECONDS);
					waitDone = true;
				}
			} catch (Exception e) {
				// do nothing
			}
			if (!waitDone) {
				// not finished in time: render fast for the moment.
				// Be careful not to overwrite a finished image;
				// the Task may have finished since the timeout expired.
				synchronized (taskLock) {
					// Checked under the lock so doFast cannot overwrite a result that slowFinished
					// has already swapped in.
					if (!repaintTask.isFinished()) {
						repaintTask.doFast();
					}
				}
			}
		} else {
			repaintTask.doEmpty();
		}

		synchronized (taskLock) {
			if (busyIndicator != null) {
				busyIndicator.dispose();
				busyIndicator = null;
			}
			drawImg(repaintTask, event.gc, currentImage);
			// While the task still runs, renderOffline tells slowFinished to draw drawRect itself,
			// and the busy indicator covers the wait.
			if (!repaintTask.isFinished()) {
				repaintTask.renderOffline = true;
				busyIndicator = new BusyIndicator(getEditor());
			}
		}
	}

	/**
	 * A Paint-Error occured, clear the client area.
	 * 
	 * 
	 */
	protected void onPaintError(final PaintEvent e) {
		if (currentWidth == 0 || currentHeight == 0) {
			return;
		}
		e.gc.fillRectangle(0, 0, currentWidth, currentHeight);
	}

	protected void slowCancelled(final RepaintTask task) {
		task.release();
		repaintClient.repaintCancelled(task);
	}

	protected void slowError(final RepaintTask task, final Throwable e) {
		// Called from the repaint thread, so the busy indicator is disposed through asyncExec on
		// the UI thread.
		PACKAGE.Log.log(Level.WARN, "error while repainting", new Object[] { e });
		task.release();
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (isDisposed())
					return;
				if (busyIndicator != null) {
					busyIndicator.dispose();
					busyIndicator = null;
				}
			}
		});
		repaintClient.repaintError(task, e);
	}

	/**
	 * Slow Rendering wurde normal beendet.
	 * Called from a repaint thread.
	 * 
	 */
	protected void slowFinished(final RepaintTask task) {
		// Runs on the repaint thread. The image swap happens under taskLock, and cancelled tasks
		// go to slowCancelled instead.
		Image previousImage = null;
		Image newImage = null;
		boolean cancelled;
		synchronized (taskLock) {
			cancelled = task.isCancelled();

			if (!cancelled) {
				// take over the result image
				previousImage = this.currentImage;
				this.currentImage = task.resultImage;
				newImage = currentImage;
				// Nulled because the image now belongs to the repainter as currentImage.
				task.resultImage = null;
				task.setFinished();
			}
		}
		task.release();
		if (cancelled) {
			this.slowCancelled(task);
			return;
		}

		// merge invalid rectangle into drawRect
		Rectangle invalid = task.invalidRegion.getBounds();
		task.invalidRegion.dispose();
		task.invalidRegion = null;
		task.drawRect.add(invalid);

		// Rendering in place leaves the previous and new image identical, and that image must stay
		// alive.
		if (previousImage != null && previousImage != newImage) {
			previousImage.dispose();
		}

		if (isDisposed()) {
			// not synchronized on taskLock
			if (newImage != null) {
				newImage.dispose();
			}
			return;
		}
		if (task.renderOffline) {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (isDisposed())
						return;
					if (busyIndicator != null) {
						busyIndicator.dispose();
						busyIndicator = null;
					}
					synchronized (taskLock) {
						// On Cocoa, redraw raises a paint event whose onPaint sees reentry and
						// only copies the image. Elsewhere the image is drawn directly through a
						// new GC.
						if (SWTTools.IS_COCOA) {
							reentry = true;
							editor.redraw(task.drawRect.x, task.drawRect.y, task.drawRect.width, task.drawRect.height,
									false);
						} else {
							GC gc = new GC(editor);
							try {
								drawImg(task, gc, currentImage);
							} finally {
								gc.dispose();
							}
						}
					}
				}
			});
		}
		repaintClient.repaintFinished(task);
	}

	/**
	 * Call under taskLock. It hands the pending invalid state to the task and resets it, so later
	 * invalidate calls start a fresh region.
	 */
	protected void taskInitialize() {
		repaintTask.sourceImage = currentImage;
		repaintTask.sourceRegion = invalidRegion;
		repaintTask.sourceArea = invalidArea;
		repaintTask.clear = clear;

		// the image that will be used for fast rendering for a moment
		// if the repaint isn't finished within a few milliseconds
		repaintTask.fastImage = repaintTask.sourceImage;

		// initialized with invalidRegion, but can be modified (either
		// in scroll, or after finishing for the actual region that was
		// painted with content)
		repaintTask.invalidRegion = repaintTask.sourceRegion;
		repaintTask.invalidArea = repaintTask.sourceArea;

		// we have nothing or wrong size
		if (repaintTask.fastImage == null || repaintTask.width != currentWidth
				|| repaintTask.height != currentHeight) {
			repaintTask.fastImage = new Image(getDisplay(), repaintTask.width, repaintTask.height);
			this.currentImage = repaintTask.fastImage;
		}

		// nothing invalid yet
		if (repaintTask.invalidRegion == null) {
			repaintTask.invalidRegion = new Region(editor.getDisplay());
			repaintTask.invalidArea = new Area();
		}
		// The result starts as fastImage, so slow rendering works in place unless the task
		// replaces it.
		repaintTask.resultImage = repaintTask.fastImage;
		this.invalidRegion = null;
		this.invalidArea = null;
		this.clear = false;
	}

	/**
	 * Call under taskLock. cancel(true) interrupts a running repaint.
	 */
	protected void taskUninitialize() {
		if (repaintFuture != null) {
			repaintFuture.cancel(true);
			repaintFuture = null;
		}
		if (repaintTask != null) {
			try {
				repaintTask.cancel();
				if (!repaintTask.isFinished()) {
					// add what the unfinished task had to paint to the
					// pending invalid region
					if (invalidRegion == null) {
						// This return still runs the finally block, but the task's clear flag is
						// not carried over.
						if (repaintTask.invalidRegion.isDisposed()) {
							// region already released, nothing to take over
							return;
						}
						invalidRegion = repaintTask.invalidRegion;
						invalidArea = repaintTask.invalidArea;
					} else {
						// merge the task's region into the pending one
						if (invalidRegion != repaintTask.invalidRegion) {
							invalidRegion.add(repaintTask.invalidRegion);
							invalidArea.add(repaintTask.invalidArea);
							repaintTask.invalidRegion.dispose();
							repaintTask.invalidRegion = null;
						}
					}
					clear = repaintTask.clear || clear;
				}
			} finally {
				repaintTask = null;
			}
		}
	}
}
