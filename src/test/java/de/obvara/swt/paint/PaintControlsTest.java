/*
 * Exercises BusyIndicator, a Repainter on an EdgetCanvas and VerticallyScrolledComposite in a
 * 300x200 shell made anew for each test on a shared Display. Painting happens asynchronously, so
 * the tests call loop() to pump events until a pixel condition holds or 5 s pass. Pixels are read
 * either by copying the control's area from the screen (snapshot) or from the repainter's current
 * image. The conditions are passed as suppliers, so each iteration takes a new snapshot.
 */
package de.obvara.swt.paint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.edget.EdgetCanvas;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The painting controls of the document view and the scrolled composite of the dialogs, on a real
 * shell; pixels are read back from the screen or the repainter's image.
 */
class PaintControlsTest {

	private static final RGB WHITE = new RGB(255, 255, 255);

	private static final RGB RED = new RGB(255, 0, 0);

	private static final RGB BLUE = new RGB(0, 0, 255);

	/**
	 * Does nothing; it is scheduled only to wake display.sleep() after 20 ms so that loop
	 * re-checks its condition even when no events arrive.
	 */
	private static final Runnable WAKE = () -> {
	};

	private static Display display;

	private Shell shell;

	@BeforeAll
	static void createDisplay() {
		display = new Display();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void createShell() {
		shell = new Shell(display);
		shell.setBounds(50, 50, 300, 200);
	}

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	/**
	 * Run the event loop until <code>done</code>, 5 s at most.
	 */
	private static boolean loop(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// readAndDispatch returns false when the queue is empty; the loop then sleeps, with
			// the timer bounding how long.
			if (!display.readAndDispatch()) {
				display.timerExec(20, WAKE);
				display.sleep();
			}
		}
		// Evaluated once more so the result shows the state at return, whether the condition held
		// or the deadline passed.
		return done.getAsBoolean();
	}

	private static ImageData snapshot(Control control) {
		// Sized to the control and filled by copying the control's area, so what it holds depends
		// on the shell being open on screen.
		Image image = new Image(display, control.getSize().x, control.getSize().y);
		GC gc = new GC(control);
		try {
			gc.copyArea(image, 0, 0);
			return image.getImageData();
		} finally {
			gc.dispose();
			image.dispose();
		}
	}

	private static RGB rgb(ImageData data, int x, int y) {
		// Pixel values go through the palette, so the comparison works for direct and indexed
		// image depths alike.
		return data.palette.getRGB(data.getPixel(x, y));
	}

	/**
	 * The number of pixels in the indicator's 80x80 square (centred on the 200x100 canvas) that
	 * have <code>color</code>.
	 */
	private static int count(ImageData data, RGB color) {
		int count = 0;
		// x 60..139 and y 10..89 is the 80x80 square centred in 200x100: (200-80)/2 = 60 and
		// (100-80)/2 = 10; a fully white square counts 6400.
		for (int x = 60; x < 140; x++) {
			for (int y = 10; y < 90; y++) {
				count += rgb(data, x, y).equals(color) ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	void busyIndicatorSpinsOnTheControlAndRestoresItWhenDisposed() {
		Canvas canvas = new Canvas(shell, SWT.NONE);
		canvas.setBounds(0, 0, 200, 100);
		canvas.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		shell.open();
		// Waits for the canvas to show white before the indicator exists, so any later red pixels
		// come from the indicator.
		assertTrue(loop(() -> count(snapshot(canvas), WHITE) == 80 * 80));
		BusyIndicator indicator = new BusyIndicator(canvas);
		indicator.setColor(display.getSystemColor(SWT.COLOR_RED));
		// the dot is drawn from the first tick on (after 200 ms)
		assertTrue(loop(() -> count(snapshot(canvas), RED) > 100));
		indicator.dispose();
		assertTrue(indicator.isDisposed());
		// After dispose the square is expected to be fully white again at once, without pumping
		// events.
		assertEquals(80 * 80, count(snapshot(canvas), WHITE));
	}

	@Test
	void repainterPaintsTheInvalidRegionOnTheRepaintThread() {
		EdgetCanvas canvas = new EdgetCanvas(shell, SWT.NONE);
		canvas.setBounds(0, 0, 120, 80);
		Color[] color = { display.getSystemColor(SWT.COLOR_RED) };
		AtomicInteger slowThreads = new AtomicInteger();
		// Counts slow-repaint events that arrive off the UI thread; each fills the requested
		// region with the colour currently in the one-element array, which the test swaps later.
		canvas.addListener(Repainter.EVT_REPAINTSLOW, event -> {
			if (Thread.currentThread() != display.getThread()) {
				slowThreads.incrementAndGet();
			}
			event.gc.setBackground(color[0]);
			event.gc.fillRectangle(event.x, event.y, event.width, event.height);
		});
		Repainter repainter = new Repainter(canvas, new IRepaintClient() {
			@Override
			public RepaintTask<?> createRepaintTask(Repainter r, Event event) {
				// The client makes a plain RepaintTask for each event and ignores the cancel,
				// error and finish callbacks.
				return new RepaintTask<>(r, event, 0, 0);
			}

			@Override
			public void repaintCancelled(RepaintTask<?> task) {
			}

			@Override
			public void repaintError(RepaintTask<?> task, Throwable e) {
			}

			@Override
			public void repaintFinished(RepaintTask<?> task) {
			}
		});
		shell.open();
		// currentImage is null until the first repaint finishes; pixel (100,70) lies in the right
		// half, which the later invalidation of columns 0..59 leaves alone.
		assertTrue(loop(() -> repainter.currentImage != null
				&& rgb(repainter.currentImage.getImageData(), 100, 70).equals(RED)));
		assertEquals(120, repainter.getCurrentWidth());
		assertEquals(80, repainter.getCurrentHeight());
		// only the invalidated left half is painted anew
		color[0] = display.getSystemColor(SWT.COLOR_BLUE);
		// Invalidating the left 60 of 120 columns and redrawing triggers a second slow paint, now
		// blue; (10,10) turns blue while (100,70) keeps the red of the first pass.
		repainter.invalidate(0, 0, 60, 80);
		canvas.redraw();
		assertTrue(loop(() -> rgb(repainter.currentImage.getImageData(), 10, 10).equals(BLUE)));
		assertEquals(RED, rgb(repainter.currentImage.getImageData(), 100, 70));
		// At least two off-thread paints are expected: the first full one and the left-half one.
		assertTrue(slowThreads.get() >= 2);
	}

	@Test
	void verticallyScrolledCompositeFitsTheContentToItsWidth() {
		VerticallyScrolledComposite scrolled = new VerticallyScrolledComposite(shell, SWT.NONE);
		Composite content = new Composite(scrolled, SWT.NONE);
		content.setLayout(new GridLayout());
		Label first = new Label(content, SWT.NONE);
		first.setText("line 0");
		// The content is set before the size, and the resize is expected to fit the content to the
		// 200x150 view.
		scrolled.setContent(content);
		scrolled.setSize(200, 150);
		// short content fills the whole view
		assertEquals(200, content.getSize().x);
		assertEquals(150, content.getSize().y);
		for (int i = 1; i < 30; i++) {
			new Label(content, SWT.NONE).setText("line " + i);
		}
		// resizeContent is called explicitly after the 29 extra labels have been added.
		scrolled.resizeContent();
		// tall content keeps its height, its width leaves room for the vertical bar
		assertTrue(content.getSize().y > 150);
		// The expected width is 200 minus the width of the vertical bar, as read from the bar
		// itself.
		assertEquals(200 - scrolled.getVerticalBar().getSize().x, content.getSize().x);
	}

}
