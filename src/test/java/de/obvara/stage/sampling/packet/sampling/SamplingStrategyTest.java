/*
 * Checks how the sampling preferences pick the sample pages of a packet made of a one-page PNG and
 * a five-page PDF. load writes a fresh packet directory, starts a station, waits for that packet
 * and stops the station. A preference changed between loads therefore applies to the next packet
 * only. With sampling off the packet has no samples and is accepted. Linear sampling picks fixed
 * first pages. Random sampling with a minimum of four and no cover packet picks four distinct
 * pages that all exist.
 */
package de.obvara.stage.sampling.packet.sampling;

import static de.obvara.stage.sampling.SamplingFixture.pdf;
import static de.obvara.stage.sampling.SamplingFixture.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.EnumPacketState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketSample;
import de.obvara.stage.sampling.packet.model.PacketFileNameComparator;
import de.obvara.tools.preferences.IPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample pages of a packet of an image (1 page) and a PDF file (5 pages), chosen by no,
 * linear and random sampling.
 */
class SamplingStrategyTest {

	/**
	 * Each call gets its own directory name. Earlier packets stay in the input directory and are
	 * seen again, so the filter by name picks the new one.
	 */
	private static IPacket load(File root, String name) throws Exception {
		File packet = new File(root, "input/" + name);
		packet.mkdirs();
		png(new File(packet, "a.png"));
		pdf(new File(packet, "b.pdf"), 5);
		SamplingEnvironment environment = SamplingFixture.start();
		try {
			return SamplingFixture.waitFor(() -> environment.getPackets().stream()
					.filter(p -> p.getName().equals(name)).findFirst().orElse(null));
		} finally {
			environment.stop();
		}
	}

	private static List<String> samples(IPacket packet) {
		// "file#index" strings let the sample lists be compared as text.
		return packet.getTotalSamples().stream().map(s -> s.getPacketFile().getName() + "#" + s.getIndex())
				.collect(Collectors.toList());
	}

	@Test
	void choosesNoLinearOrRandomPages(@TempDir File root) throws Exception {
		IPreferences preferences = SamplingFixture.configure(root, DirPacketImplementation.class);
		// Ordering files by name puts a.png before b.pdf, which fixes the order of the expected
		// sample list.
		preferences.node(DirPacketImplementation.class.getName()).put("comparator",
				PacketFileNameComparator.class.getName());
		IPreferences sampling = preferences.node("sampling");

		sampling.putBoolean("doSampling", false);
		IPacket packet = load(root, "none");
		assertFalse(packet.hasSamples());
		assertEquals(EnumPacketState.ACCEPTED, packet.getState());

		sampling.putBoolean("doSampling", true);
		packet = load(root, "linear");
		// 1 page of the image plus 5 of the PDF gives 6.
		assertEquals(6, packet.getTotalPageCount());
		// Linear sampling takes the first page of a.png and the first two of b.pdf, and samples
		// put the packet in review.
		assertEquals(List.of("a.png#0", "b.pdf#0", "b.pdf#1"), samples(packet));
		assertEquals(EnumPacketState.INREVIEW, packet.getState());

		sampling.putBoolean("samplesIncludeRandom", true);
		sampling.putBoolean("samplesIncludeCoverPacket", false);
		// The minimum of four exceeds the three linear picks above, so the count shows the random
		// setting at work.
		sampling.put("samplesMinPacket", 4);
		packet = load(root, "random");
		List<IPacketSample> samples = packet.getTotalSamples();
		assertEquals(4, samples.size());
		// Four distinct "file#index" strings prove that no page was drawn twice.
		Set<String> distinct = new HashSet<>(samples(packet));
		assertEquals(4, distinct.size());
		for (IPacketSample sample : samples) {
			// Every random index lies within its file, e.g. below 5 for b.pdf and 0 for a.png.
			assertTrue(sample.getIndex() < sample.getPacketFile().getPageCount());
		}
	}
}
