/*
 * Checks the packet model without a running station: three comparators order packets made from
 * temporary directories, sample decisions move one file between accepted, in-review and rejected,
 * and the signer's batch limit applies while no licence authorizes sampling. Each test builds its
 * own Packet and PacketFile objects from a JUnit temporary directory. The state test first loads
 * the fixture's preferences and creates an environment, before any packet exists.
 */
package de.obvara.stage.sampling.packet.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.product.signlive.SignLive;
import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.tools.license.LicenseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the packet model: the orders of packets and files, the states the sample
 * decisions give a file, the licence limits of signing.
 */
class PacketRulesTest {

	/**
	 * Sorts a copy so the shared list keeps its order for the next comparator, and returns only
	 * names so the assertions compare plain strings.
	 */
	private static List<String> sorted(Comparator<IPacket> comparator, List<IPacket> packets) {
		List<IPacket> copy = new ArrayList<>(packets);
		copy.sort(comparator);
		return copy.stream().map(IPacket::getName).collect(Collectors.toList());
	}

	@Test
	void packetsAreOrderedByNameNumbersOrTime(@TempDir File root) throws Exception {
		List<IPacket> packets = new ArrayList<>();
		long time = 1_700_000_000_000L;
		for (String name : new String[] { "p10", "p2", "p1" }) {
			File directory = new File(root, name);
			directory.mkdir();
			// The time is lowered before each use, so p10 is one minute older than the start, p2
			// two and p1 three: ascending time gives p1, p2, p10.
			directory.setLastModified(time -= 60_000);
			packets.add(new Packet(null, directory));
		}
		// Plain text order puts "p10" before "p2" because '1' sorts before '2'; the numbering
		// order compares the numbers instead, 2 before 10.
		assertEquals(List.of("p1", "p10", "p2"), sorted(new PacketNameComparator(), packets));
		assertEquals(List.of("p1", "p2", "p10"), sorted(new PacketNumberingComparator(), packets));
		assertEquals(List.of("p1", "p2", "p10"), sorted(new PacketModifiedComparator(), packets));
		// Two instances of the same comparator class count as equal, while the name and numbering
		// file comparators do not.
		assertEquals(new PacketNameComparator(), new PacketNameComparator());
		assertFalse(new PacketFileNameComparator().equals(new PacketFileNumberingComparator()));
	}

	@Test
	void samplesDecideTheFileState(@TempDir File root) throws Exception {
		SamplingFixture.preferences();
		// a station that is not started: the packet's tasks do nothing
		new SamplingEnvironment();
		Packet packet = new Packet(null, root);
		PacketFile file = new PacketFile(packet, new File(root, "a.pdf"), "a.pdf");
		packet.addPacketFile(file);
		// A file without samples is accepted.
		assertEquals(EnumFileState.ACCEPTED, file.getState());
		PacketSample first = new PacketSample(file, 0);
		PacketSample second = new PacketSample(file, 2);
		// The samples are added out of order, and getSamples returns them by index, 0 before 2.
		file.addSample(second);
		file.addSample(first);
		assertEquals(List.of(first, second), file.getSamples());
		assertEquals(EnumFileState.INREVIEW, file.getState());
		first.accept();
		// One accepted sample of two leaves the file in review.
		assertEquals(EnumFileState.INREVIEW, file.getState());
		assertEquals("1/2/-", file.getProgressLabel());
		second.accept();
		// Only when every sample is accepted does the file become accepted.
		assertEquals(EnumFileState.ACCEPTED, file.getState());
		// an accepted file is still in review: a rejected page rejects it
		second.reject();
		assertEquals(EnumFileState.REJECTED, file.getState());
		// After the reject, only the first sample still counts as accepted.
		assertEquals(1, packet.getTotalSampleAcceptedCount());
	}

	@Test
	void anUnlicensedStationSignsPacketsOfOneFile(@TempDir File root) {
		PacketSigner signer = new PacketSigner(new Packet(null, root));
		// One file passes the check, and two throw LicenseException, since sampling is not
		// authorized on this station.
		signer.checkMaxBatchSize(1);
		assertThrows(LicenseException.class, () -> signer.checkMaxBatchSize(2));
		assertFalse(SignLive.isAuthorizedSampling());
		// FAILED counts both as a final state and as a failed state.
		assertTrue(EnumPacketState.FAILED.isFinal() && EnumPacketState.FAILED.isFailed());
	}
}
