/*
 * Publishes one packet for each packet implementation in a single station run: a directory packet,
 * then a BOK packet, then a CSV packet. Between packets the implementation key is changed and
 * preferencesRestore is called. Each packet is set to PROCESSED and published with the "Publish"
 * tool item. The test then checks the files and markers in output and waits for the input side to
 * disappear.
 */
package de.obvara.stage.sampling.common;

import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.packet.io.bok.BOKPacketImplementation;
import de.obvara.stage.sampling.packet.io.csv.CSVPacketImplementation;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.EnumPacketState;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.ui.PacketInfo;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.preferences.IPreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signed packets are published to the output directory with the markers of their packet
 * implementation: directory marker, BOK .ok files, CSV .jpl and .ok files.
 */
class PacketPublishTest {

	/**
	 * Open the packet <code>name</code>, take it as signed and press "Publish" in the packet info.
	 */
	private static Packet publish(SamplingStation station, String name) throws Exception {
		PacketViewer viewer = station.openPacket(name);
		Packet packet = (Packet) viewer.getPacket();
		// the signature is not the point here
		packet.setState(EnumPacketState.PROCESSED);
		PacketInfo info = station.viewPart(PacketInfo.class);
		// press waits until "Publish" is enabled, then clicks it on the UI thread.
		station.press(() -> info.getComponent().getImpl(), "Publish");
		// Publishing may finish after press returns, so the state is read only once the packet is
		// closed.
		waitFor(() -> packet.isClosed());
		assertEquals(EnumPacketState.PUBLISHED, packet.getState());
		return packet;
	}

	@Test
	void publishesWithTheMarkers(@TempDir File root) throws Exception {
		IPreferences preferences = SamplingFixture.configure(root, DirPacketImplementation.class);
		preferences.node("sampling").putBoolean("doSampling", false);
		// With the marker set to "published", publishing p1 must leave output/p1/published next to
		// the packet's files.
		preferences.node(DirPacketImplementation.class.getName()).put("publishFileMarker", "published");
		File input = new File(root, "input");
		new File(input, "p1").mkdirs();
		png(new File(input, "p1/d.png"));
		png(new File(input, "b.png"));
		// A BOK file lists "A17" and "batch" and then the image; the packet named from it is
		// "A17-batch", its first two lines joined by a hyphen.
		FileTools.write(new File(input, "x.bok"), "A17\nbatch\nb.png\n");
		png(new File(input, "c.png"));
		// The header names field Scan_AP, and row "AP1,c.png" gives packet "AP1-y.rdy" and a c.jpl
		// that holds "Scan_AP=AP1" with a CRLF ending.
		FileTools.write(new File(input, "y.rdy"), "@FOLDER,FN:Scan_AP,BI:Image\nAP1,c.png\n");
		File output = new File(root, "output");
		SamplingStation station = SamplingStation.open();
		try {
			publish(station, "p1");
			assertTrue(new File(output, "p1/d.png").isFile());
			assertTrue(new File(output, "p1/published").isFile());
			// The input directory may still be removed after the packet is closed, so the test
			// waits for it.
			waitFor(() -> !new File(input, "p1").exists());

			preferences.put("implementation", BOKPacketImplementation.class.getName());
			// preferencesRestore makes the running station read the changed implementation key;
			// without it the BOK file would not be opened as a packet.
			SamplingEnvironment.get().preferencesRestore();
			publish(station, "A17-batch");
			assertTrue(new File(output, "b.png").isFile());
			assertTrue(new File(output, "b.ok").isFile());
			// The BOK packet's input side is its .bok file, which must disappear after publishing.
			waitFor(() -> !new File(input, "x.bok").exists());

			preferences.put("implementation", CSVPacketImplementation.class.getName());
			SamplingEnvironment.get().preferencesRestore();
			publish(station, "AP1-y.rdy");
			assertTrue(new File(output, "c.png").isFile());
			assertTrue(new File(output, "c.ok").isFile());
			// Files.readString keeps the CRLF ending, so the line ending is part of the compared
			// content.
			assertEquals("Scan_AP=AP1\r\n", Files.readString(new File(output, "c.jpl").toPath()));
		} finally {
			station.close();
		}
	}
}
