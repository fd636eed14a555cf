package de.obvara.swt.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.custom.StyledText;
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
	void mainOpensTheDemoDialogAndReturnsWhenItIsClosed() throws Exception {
		CountDownLatch returned = new CountDownLatch(1);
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
		ui.setDaemon(true);
		ui.start();
		long deadline = System.currentTimeMillis() + 10_000;
		Display display = null;
		Shell shell = null;
		while (shell == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			display = Display.findDisplay(ui);
			if (display != null) {
				Display current = display;
				CompletableFuture<Shell> visible = new CompletableFuture<>();
				current.asyncExec(() -> visible.complete(
						current.getShells().length == 1 && current.getShells()[0].isVisible() ? current.getShells()[0]
								: null));
				shell = visible.get(2, TimeUnit.SECONDS);
			}
		}
		assertNotNull(shell, "no demo dialog");
		Shell dialog = shell;
		// label, its StyledText and size are read on the UI thread
		CompletableFuture<Object[]> shown = new CompletableFuture<>();
		display.asyncExec(() -> {
			XhtmlLabel label = (XhtmlLabel) dialog.getChildren()[0];
			shown.complete(new Object[] { label.getText(), label.isVisible(),
					label.getChildren()[0] instanceof StyledText, label.getSize() });
		});
		Object[] label = shown.get(2, TimeUnit.SECONDS);
		assertTrue(((String) label[0]).startsWith("<html>diedl <b"));
		assertEquals(true, label[1]);
		assertEquals(true, label[2]);
		// the grid data asks for 400x300
		assertEquals(new Point(400, 300), label[3]);
		display.asyncExec(dialog::close);
		assertTrue(returned.await(5, TimeUnit.SECONDS), "main did not return");
		ui.join(5000);
		assertEquals(Thread.State.TERMINATED, ui.getState());
	}

}
