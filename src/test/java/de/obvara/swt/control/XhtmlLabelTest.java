/*
 * Runs XhtmlLabel.main on a daemon thread, which creates its own Display and blocks until its
 * dialog closes, while the test thread polls for that display and its single visible shell. Every
 * widget access is posted to the UI thread with asyncExec, and the results come back through a
 * CompletableFuture, as SWT widgets may only be touched on their display's thread. The test checks
 * the rendered text, the bold style range, the link underline, the size and the plain-text
 * fallback for malformed markup. Then it closes the dialog and expects main to return.
 */
package de.obvara.swt.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The demo of {@link XhtmlLabel#main(String[])} runs on its own thread (which creates the display)
 * and is driven from here through the display.
 */
class XhtmlLabelTest {

	@Test
	void mainOpensTheDemoDialogShowingItsRenderedTextAndReturnsWhenItIsClosed() throws Exception {
		CountDownLatch returned = new CountDownLatch(1);
		// The latch counts down only if main returns normally; the finally disposes whatever
		// Display this thread created, even if main throws.
		Thread ui = new Thread(() -> {
			try {
				XhtmlLabel.main(new String[0]);
				returned.countDown();
			} finally {
				Display display = Display.getCurrent();
				if (display != null) {
					display.dispose();
				}
			}
		}, "XhtmlLabel.main");
		// Daemon so that a demo that never ends can't keep the JVM alive.
		ui.setDaemon(true);
		ui.start();
		long deadline = System.currentTimeMillis() + 10_000;
		Display display = null;
		Shell shell = null;
		// Polls every 50 ms for up to 10 s, first until findDisplay returns the UI thread's
		// display, then until it has exactly one shell and that shell is visible; otherwise the
		// posted check yields null and polling goes on.
		while (shell == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			display = Display.findDisplay(ui);
			if (display != null) {
				Display current = display;
				CompletableFuture<Shell> visible = new CompletableFuture<>();
				current.asyncExec(() -> visible.complete(
						current.getShells().length == 1 && current.getShells()[0].isVisible() ? current.getShells()[0]
								: null));
				// Waits at most 2 s for the UI thread to run the check; a timeout throws and fails
				// the test.
				shell = visible.get(2, TimeUnit.SECONDS);
			}
		}
		assertNotNull(shell, "no demo dialog");
		Shell dialog = shell;
		// label, its StyledText and size are read on the UI thread
		CompletableFuture<Object[]> shown = new CompletableFuture<>();
		display.asyncExec(() -> {
			XhtmlLabel label = (XhtmlLabel) dialog.getChildren()[0];
			StyledText text = (StyledText) label.getChildren()[0];
			// The bold range is picked by the start offset of 'THasdk' in the rendered text, not
			// by its position among the ranges.
			int offset = text.getText().indexOf("THasdk");
			StyleRange bold = Arrays.stream(text.getStyleRanges()).filter(r -> r.start == offset).findFirst().get();
			Object[] values = { label.getText(), label.isVisible(), text.getText(), label.getSize(), bold.fontStyle,
					bold.font.getFontData()[0], bold.length,
					text.getStyleRangeAtOffset(text.getText().indexOf("asdasdlkalk")).underlineStyle, null };
			// Markup with a lone '<' is set in the same runnable, and its rendered text fills the
			// last slot of the array.
			label.setText("1 < 2");
			values[8] = text.getText();
			shown.complete(values);
		});
		Object[] label = shown.get(2, TimeUnit.SECONDS);
		assertTrue(((String) label[0]).startsWith("<html>diedl <b"));
		assertEquals(true, label[1]);
		// rendered: entities decoded, whitespace collapsed, a line break; "THasdk" bold serif 20pt, the link underlined
		assertEquals("diedl THasdk aklsdask \u00f6lskd\nas\u00f6lk asdasd asdasdlkalk asdlkaslkjsa \u00f6ljkd", label[2]);
		assertEquals(SWT.BOLD, label[4]);
		assertEquals(new FontData("serif", 20, SWT.BOLD), label[5]);
		assertEquals("THasdk".length(), label[6]);
		assertEquals(SWT.UNDERLINE_LINK, label[7]);
		// malformed markup shows as plain text
		assertEquals("1 < 2", label[8]);
		// the grid data asks for 400x300
		assertEquals(new Point(400, 300), label[3]);
		// Closing the shell lets main's loop end; the test then waits up to 5 s for the latch and
		// joins the thread.
		display.asyncExec(dialog::close);
		assertTrue(returned.await(5, TimeUnit.SECONDS), "main did not return");
		ui.join(5000);
		assertEquals(Thread.State.TERMINATED, ui.getState());
	}

}
