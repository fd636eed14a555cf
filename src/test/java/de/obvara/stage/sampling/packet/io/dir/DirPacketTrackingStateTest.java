/*
 * Drives a DirPacketTrackingState over directory p1 with the marker set to the literal name
 * "ready.*", calling isValid again and again. It stays false while only ready.txt exists, even
 * across two calls with no change. It is false on the first call after "ready.*" appears and true
 * on the next call, when nothing has changed.
 */
package de.obvara.stage.sampling.packet.io.dir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.tools.file.FileTools;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A directory packet is ready when it holds the marker file (named as set, whatever characters
 * the name has) and stopped changing.
 */
class DirPacketTrackingStateTest {

	@Test
	void aDirectoryIsReadyWithItsMarkerOnceItStopsChanging(@TempDir File root) throws Exception {
		// Loading SamplingFixture sets the profile property to a temporary directory if none is
		// set, before the implementation reads preferences.
		SamplingFixture.preferences();
		DirPacketImplementation implementation = new DirPacketImplementation();
		// The name is compared as it stands; "*" is not a wildcard.
		implementation.setInputFileMarker("ready.*");
		File directory = new File(root, "p1");
		directory.mkdir();
		FileTools.createEmptyFile(new File(directory, "a.pdf"));
		DirPacketTrackingState state = new DirPacketTrackingState(implementation, new Packet(implementation, directory));
		assertFalse(state.isValid());
		FileTools.createEmptyFile(new File(directory, "ready.txt"));
		// Two calls with no change are still false, so ready.txt does not count as the marker.
		assertFalse(state.isValid());
		assertFalse(state.isValid());
		FileTools.createEmptyFile(new File(directory, "ready.*"));
		// The marker has just appeared, so the directory is still changing; only the next
		// unchanged call gives true.
		assertFalse(state.isValid());
		assertTrue(state.isValid());
	}
}
