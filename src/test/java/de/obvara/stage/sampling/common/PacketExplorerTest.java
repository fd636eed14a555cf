/*
 * Runs the desktop program with directory packet p1, opens it, and presses "Folder" in the packet
 * info. A reporter that forwards only activity starts is set, and it collects the error messages.
 * The test expects two messages, the first with the packet's work directory and the second with
 * its base directory. It runs only where no executable xdg-open is found on PATH.
 */
package de.obvara.stage.sampling.common;

import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.ui.PacketInfo;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Folder" shows the work and the input folder of the open packet with the desktop's
 * explorer (xdg-open); on a desktop without it the user is told which folders can't be shown.
 */
class PacketExplorerTest {

	@Test
	void showsTheWorkAndInputFolders(@TempDir File root) throws Exception {
		// Looks in each PATH entry for an executable xdg-open; one match skips the test, since the
		// reported errors are only expected without it.
		assumeFalse(Stream.of(System.getenv("PATH").split(File.pathSeparator))
				.anyMatch(dir -> new File(dir, "xdg-open").canExecute()), "a desktop with xdg-open");
		// configure turns sampling on; it is switched off for this station.
		SamplingFixture.configure(root, DirPacketImplementation.class).node("sampling").putBoolean("doSampling", false);
		// One PNG in its own directory under input makes the directory packet p1.
		new File(root, "input/p1").mkdirs();
		png(new File(root, "input/p1/a.png"));
		SamplingStation station = SamplingStation.open();
		// reportError may add from a thread other than the one polling in waitFor, so a concurrent
		// list is used.
		List<String> errors = new CopyOnWriteArrayList<>();
		try {
			IPacket packet = station.openPacket("p1").getPacket();
			PacketInfo info = station.viewPart(PacketInfo.class);
			// The current reporter is kept so that activity starts still get their progress
			// monitor from it.
			IReporter reporter = Reporter.get();
			Reporter.set(new IReporter() {

				@Override
				public IProgressMonitor reportActivityStart(IMessage message, int flags) {
					return reporter.reportActivityStart(message, flags);
				}

				@Override
				public void reportError(String title, String message, Throwable throwable, int flags) {
					errors.add(message);
				}

				@Override
				public void reportMessage(String title, String message, int flags) {
				}

				@Override
				public void reportStatus(String message, int flags) {
				}
			});
			// The supplier is evaluated on the UI thread inside press, which waits until "Folder"
			// is enabled.
			station.press(() -> info.getComponent().getImpl(), "Folder");
			// Waits for exactly two reports: one for the work folder and one for the input folder.
			waitFor(() -> errors.size() == 2);
			assertTrue(errors.get(0).contains(packet.getWorkDirectory().getAbsolutePath()));
			assertTrue(errors.get(1).contains(packet.getBaseDirectory().getAbsolutePath()));
		} finally {
			station.close();
		}
	}
}
