/*
 * Animates a spinner over a control while work is pending: a gray ring with one colored dot
 * stepping around it. The constructor has a shared daemon thread post update to the UI thread, by
 * default after 200 ms and then every 100 ms. update saves the covered background once, then
 * redraws the background, ring and dot into a buffer and copies that onto the control. release
 * cancels the schedule, paints the saved background back and frees both images; it runs from
 * dispose or when the control is disposed.
 */
package de.obvara.swt.paint;

import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.swt.SWTTools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class BusyIndicator {

	private static final int RADIUS2 = 8;

	private static final int SEGMENTS = 36;

	private static final int INITIAL_DELAY = 200;

	private static final int DELAY = 100;

	private static final int WIDTH = 80;

	private static final int HALF = WIDTH >> 1;

	private static final int RADIUS1 = 30;

	private static ScheduledExecutorService busyExecutor = Executors
			.newSingleThreadScheduledExecutor(ThreadTools.newThreadFactoryDaemon("BusyIndicator"));

	/**
	 * Precomputed dot offsets for 36 steps on radius 30 around the center; e.g. step 0 is (30, 0).
	 */
	private static Point[] circle = new Point[SEGMENTS];

	private static Color defaultColor;

	static {
		for (int i = 0; i < SEGMENTS; i++) {
			double angle = (2f / SEGMENTS) * i * Math.PI;
			circle[i] = new Point((int) (RADIUS1 * Math.cos(angle)), (int) (RADIUS1 * Math.sin(angle)));
		}
	}

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color defaultColor) {
		BusyIndicator.defaultColor = defaultColor;
	}

	private final Control control;

	private final Display display;

	private Color color;

	private ScheduledFuture busyFuture;

	private int busyCounter = 0;

	private Image backImage;

	private int centerX;

	private int centerY;

	private int x;

	private int y;

	private Image bufferImage;

	public BusyIndicator(final Control control) {
		super();
		this.control = control;
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
		display = control.getDisplay();
		Point size = control.getSize();
		// The center is taken once from the control's size at construction; e.g. 300x200 gives
		// center (150, 100) and top-left (110, 60) of the 80-pixel square. Later resizes do not
		// move it.
		centerX = size.x >> 1;
		centerY = size.y >> 1;
		x = centerX - HALF;
		y = centerY - HALF;
		final Runnable updater = new Runnable() {
			@Override
			public void run() {
				update();
			}
		};
		busyFuture = busyExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// Posting is skipped once the display is gone; the drawing itself runs on the UI
				// thread through asyncExec.
				if (!display.isDisposed()) {
					display.asyncExec(updater);
				}
			}
		}, getInitialDelay(), getDelay(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Return the color used when no color is set.
	 * 
	 * @return the default color, or a system color if none is set
	 */
	protected Color createDefaultColor() {
		if (getDefaultColor() != null) {
			return getDefaultColor();
		}
		return display.getSystemColor(SWT.COLOR_BLUE);
	}

	public void dispose() {
		release();
	}

	public Color getColor() {
		return color;
	}

	protected int getDelay() {
		return DELAY;
	}

	protected int getInitialDelay() {
		return INITIAL_DELAY;
	}

	public boolean isDisposed() {
		// release nulls the future, so this reports true from then on.
		return busyFuture == null;
	}

	/**
	 * Dispose any resources held by this object if the owning control is
	 * disposed.
	 * 
	 */
	protected void onDispose() {
		release();
	}

	/**
	 * Dispose any resources held by this object.
	 * 
	 */
	protected void release() {
		if (busyFuture != null) {
			// cancel(false) stops further ticks, but an update that was already posted may still
			// run; update then returns early because busyFuture is null.
			busyFuture.cancel(false);
			busyFuture = null;
		}
		if (bufferImage != null) {
			bufferImage.dispose();
			bufferImage = null;
		}
		if (backImage != null) {
			if (control != null && !control.isDisposed()) {
				GC backGc = new GC(control);
				try {
					backGc.drawImage(backImage, 0, 0, WIDTH, WIDTH, x, y, WIDTH, WIDTH);
				} finally {
					backGc.dispose();
				}
			}
			backImage.dispose();
			backImage = null;
		}
	}

	public void setColor(Color color) {
		this.color = color;
	}

	protected void update() {
		if (busyFuture == null || control == null || control.isDisposed()) {
			return;
		}
		if (bufferImage == null) {
			bufferImage = new Image(display, WIDTH, WIDTH);
		}
		if (backImage == null) {
			backImage = new Image(display, WIDTH, WIDTH);
			GC backGc = new GC(control);
			try {
				// On Cocoa the background is not copied, so the saved image holds no copy of the
				// control's pixels.
				if (!SWTTools.IS_COCOA)
					backGc.copyArea(backImage, x, y);
			} finally {
				backGc.dispose();
			}
		}
		if (color == null) {
			color = createDefaultColor();
		}
		GC bufferGc = new GC(bufferImage);
		try {
			bufferGc.setLineWidth(4);
			bufferGc.setAntialias(SWT.ON);
			bufferGc.drawImage(backImage, 0, 0, WIDTH, WIDTH, 0, 0, WIDTH, WIDTH);
			bufferGc.setForeground(display.getSystemColor(SWT.COLOR_GRAY));
			// The counter advances before drawing, so the first frame shows step 1, and the
			// counter wraps from 35 to 0.
			busyCounter = (busyCounter + 1) % SEGMENTS;
			bufferGc.drawOval(10, 10, 60, 60);
			bufferGc.setBackground(display.getSystemColor(SWT.COLOR_GRAY));
			int x = circle[busyCounter].x;
			int y = circle[busyCounter].y;
			bufferGc.setBackground(color);
			// The 16-pixel dot is centered on the ring, which drawOval(10,10,60,60) places at
			// (40,40) with radius 30; step 0 puts the dot's top-left at (62, 32).
			bufferGc.fillOval(HALF + x - RADIUS2, HALF + y - RADIUS2, 2 * RADIUS2, 2 * RADIUS2);
			bufferGc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			bufferGc.setLineWidth(1);
			bufferGc.drawOval(HALF + x - RADIUS2, HALF + y - RADIUS2, 2 * RADIUS2, 2 * RADIUS2);
		} finally {
			bufferGc.dispose();
		}
		GC controlGc = new GC(control);
		try {
			controlGc.drawImage(bufferImage, 0, 0, WIDTH, WIDTH, x, y, WIDTH, WIDTH);
		} finally {
			controlGc.dispose();
		}
	}
}
