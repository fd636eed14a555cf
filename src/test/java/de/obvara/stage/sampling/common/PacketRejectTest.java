/*
 * Opens directory packet p1 and rejects it from the packet info. It then opens p2, whose bad.pdf
 * holds plain text, and waits for p2 to end as FAILED. It checks that the files reach the rejected
 * and error directories and that both input directories disappear. The failed packet is expected
 * to stay in the active list until closeRequestedProcessors is called.
 */
package de.obvara.stage.sampling.common;

import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.app.SamplingTools;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.EnumPacketState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.ui.PacketInfo;
import de.obvara.tools.file.FileTools;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A rejected packet goes to the rejected directory; a packet that fails (a file that can't
 * be opened) goes to the error directory.
 */
class PacketRejectTest {

	@Test
	void rejectedAndFailedPacketsLeaveTheInput(@TempDir File root) throws Exception {
		// Sampling is off, so opening a packet here does not depend on sample pages.
		SamplingFixture.configure(root, DirPacketImplementation.class).node("sampling").putBoolean("doSampling", false);
		File input = new File(root, "input");
		new File(input, "p1").mkdirs();
		png(new File(input, "p1/a.png"));
		new File(input, "p2").mkdirs();
		// The text is not a PDF, so the file can't be opened and the packet p2 fails.
		FileTools.write(new File(input, "p2/bad.pdf"), "no PDF");
		SamplingStation station = SamplingStation.open();
		try {
			IPacket packet = station.openPacket("p1").getPacket();
			PacketInfo info = station.viewPart(PacketInfo.class);
			// The packet info's "Reject packet" closes p1 as REJECTED; waiting for isClosed first
			// keeps the state check from racing it.
			station.press(() -> info.getComponent().getImpl(), "Reject packet");
			waitFor(() -> packet.isClosed());
			assertEquals(EnumPacketState.REJECTED, packet.getState());
			assertTrue(new File(root, "rejected/p1/a.png").isFile());
			waitFor(() -> !new File(input, "p1").exists());

			// p1 has already left the input, so the first packet listed here is expected to be p2.
			IPacket failing = waitFor(() -> SamplingEnvironment.get().getPackets().stream().findFirst().orElse(null));
			// later returns at once, so the test does not wait on the UI thread for doOpen, which
			// ends in the packet's failure.
			station.later(() -> SamplingEnvironment.get().doOpen(failing, true));
			waitFor(() -> failing.isClosed());
			assertEquals(EnumPacketState.FAILED, failing.getState());
			assertTrue(new File(root, "error/p2/bad.pdf").isFile());
			waitFor(() -> !new File(input, "p2").exists());
			// the packet stays in the list until the user closes it there
			assertTrue(SamplingEnvironment.get().getActivePackets().contains(failing));
			// closeRequestedProcessors runs on the UI thread and should remove the failed packet
			// from the active list.
			station.ui(() -> SamplingTools.closeRequestedProcessors(failing));
			waitFor(() -> !SamplingEnvironment.get().getActivePackets().contains(failing));
		} finally {
			station.close();
		}
	}
}
