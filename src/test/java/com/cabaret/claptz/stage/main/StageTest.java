package com.cabaret.claptz.stage.main;

import static de.obvara.stage.sampling.SamplingFixture.pdf;
import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;
import com.cabaret.trusted.viewer.TrustedViewer;

import de.obvara.tools.cli.CLICommandlineParser;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.ui.Toolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop program starts with a command line, opens its window with the documents it names and
 * ends when it is closed.
 */
class StageTest {

	@Test
	void opensTheWindowAndEndsWhenItIsClosed(@TempDir File root) throws Exception {
		String image = png(new File(root, "a.png")).getPath();
		String letter = pdf(new File(root, "b.pdf"), 2).getPath();
		String unknown = new File(root, "c.xyz").getPath();
		List<Object> operands = new ArrayList<>();
		Stage stage = new Stage() {
			@Override
			public void processCommandlineRemainingOperand(Object operand) {
				operands.add(operand);
				super.processCommandlineRemainingOperand(operand);
			}
		};
		int[] resultCode = { 1 };
		// the option of the configuration's descriptor bean names the documents to open
		Thread ui = new Thread(() -> resultCode[0] = stage.run(new String[] { "--open", image, letter, unknown }), "stage");
		ui.start();
		long deadline = System.currentTimeMillis() + 60000;
		IApplicationWindow window;
		while ((window = ApplicationTools.getApplicationWindow()) == null || !window.isStarted()) {
			assertTrue(System.currentTimeMillis() < deadline, "window not started");
			Thread.sleep(100);
		}
		assertEquals(stage, Stage.get());
		// the sampling station's packet list and packet info are the window's viewers
		List<String> parts = new ArrayList<>();
		window.getViewParts().forEach(part -> parts.add(part.getClass().getSimpleName()));
		assertTrue(parts.containsAll(List.of("PacketList", "PacketInfo")), parts.toString());
		// the image and the PDF open in viewers of their own, the file of an unknown type in none
		IApplicationWindow started = window;
		waitFor(() -> started.getViewParts().stream().filter(TrustedViewer.class::isInstance).count() == 2);
		// the SWT toolkit is installed: UI work runs on the window's thread
		Thread[] uiThread = new Thread[1];
		Toolkit.get().invokeNow(() -> uiThread[0] = Thread.currentThread());
		assertEquals(ui, uiThread[0]);
		Display display = Display.findDisplay(ui);
		String[] title = new String[1];
		display.syncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && !shell.getText().isEmpty()) {
					title[0] = shell.getText();
					shell.close();
				}
			}
		});
		assertEquals(stage.getName(), title[0]);
		ui.join(30000);
		assertFalse(ui.isAlive());
		assertEquals(CLIProcessor.RC_DEFAULT, resultCode[0]);
		assertEquals(List.of(image, letter, unknown), operands);
		// an option no descriptor handles gives its error code
		System.setProperty("de.obvara.cli.silent", "true");
		assertEquals(-4, CLIProcessor.processCommandline(new CLICommandlineParser().parse(new String[] { "-x" }), stage));
	}
}
