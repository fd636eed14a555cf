/*
 * Builds one input tree for each packet format under a temporary directory: plain directory, BOK
 * list, CSV ready file and XML description. Each tree holds a one-page PNG and a two-page PDF. For
 * each, the test checks that a station set up for that format lists the packet under the expected
 * name with both files. detect starts a fresh environment per format, polls its packet list until
 * the name appears, and stops it again in every case. The CSV cases also check per-file metadata
 * and blocks split by a blank line with an empty last value. The XML case checks that a listed
 * page becomes the packet's only sample.
 */
package de.obvara.stage.sampling.packet.monitor;

import static de.obvara.stage.sampling.SamplingFixture.pdf;
import static de.obvara.stage.sampling.SamplingFixture.png;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.io.bok.BOKPacketImplementation;
import de.obvara.stage.sampling.packet.io.csv.CSVPacketImplementation;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.io.xml.XMLPacketImplementation;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.IPacketSample;
import de.obvara.tools.file.FileTools;

import java.io.File;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The station finds the packets of its packet implementation in the input directory.
 */
class PacketDetectionTest {

	/**
	 * Start a station with <code>implementation</code> on <code>root</code> and wait for the packet
	 * <code>name</code>.
	 */
	private static IPacket detect(File root, Class<?> implementation, String name) throws Exception {
		// The preferences must name the root and implementation before start, which reads them.
		SamplingFixture.configure(root, implementation);
		SamplingEnvironment environment = SamplingFixture.start();
		try {
			// waitFor repeats until the lookup is non-null; finally stops the environment after a
			// find or a failed wait alike.
			return SamplingFixture.waitFor(() -> environment.getPackets().stream()
					.filter(packet -> packet.getName().equals(name)).findFirst().orElse(null));
		} finally {
			environment.stop();
		}
	}

	private static String names(IPacket packet) {
		// A TreeSet sorts the names, so the result, e.g. "[a.png, b.pdf]", does not depend on the
		// order the implementation lists its files.
		return packet.getPacketFiles().stream().map(IPacketFile::getName).collect(Collectors.toCollection(TreeSet::new))
				.toString();
	}

	@Test
	void findsDirBokCsvAndXmlPackets(@TempDir File temp) throws Exception {
		// a directory with its files, ready when the marker is there
		File dir = new File(temp, "dir");
		File p1 = new File(dir, "input/p1");
		p1.mkdirs();
		png(new File(p1, "a.png"));
		pdf(new File(p1, "b.pdf"), 2);
		FileTools.createEmptyFile(new File(p1, "(ready)"));
		// The marker name is set before detect starts the station, so the directory with its
		// "(ready)" file counts as ready.
		SamplingFixture.preferences().node(DirPacketImplementation.class.getName()).put("inputFileMarker", "(ready)");
		assertEquals("[a.png, b.pdf]", names(detect(dir, DirPacketImplementation.class, "p1")));

		// a BOK file: client id, packet name, then the files
		File bok = new File(temp, "bok");
		new File(bok, "input").mkdirs();
		png(new File(bok, "input/a.png"));
		pdf(new File(bok, "input/b.pdf"), 2);
		// The first line A17 and the second line batch join with a hyphen into the packet name
		// "A17-batch"; the remaining lines name the files.
		FileTools.write(new File(bok, "input/x.bok"), "A17\nbatch\na.png\nb.pdf\n");
		assertEquals("[a.png, b.pdf]", names(detect(bok, BOKPacketImplementation.class, "A17-batch")));

		// a CSV file: a field line and a value line a file
		File csv = new File(temp, "csv");
		new File(csv, "input").mkdirs();
		png(new File(csv, "input/a.png"));
		pdf(new File(csv, "input/b.pdf"), 2);
		// Two header and value block pairs with CRLF line ends, one for each file; the packet name
		// joins the Scan_AP value AP1 with the file name scan.rdy.
		FileTools.write(new File(csv, "input/scan.rdy"), "@FOLDER,FN:Scan_AP,FN:Batch,BI:Image\r\nAP1,42,a.png\r\n"
				+ "@FOLDER,FN:Scan_AP,FN:Batch,BI:Image\r\nAP1,43,b.pdf\r\n");
		IPacket packet = detect(csv, CSVPacketImplementation.class, "AP1-scan.rdy");
		assertEquals("[a.png, b.pdf]", names(packet));
		// The metadata keeps the FN: columns with the prefix stripped, here Scan_AP=AP1 and
		// Batch=43 for b.pdf, and leaves out the BI:Image column.
		Map<String, String> metaData = packet.getPacketFiles().stream().filter(file -> file.getName().equals("b.pdf"))
				.findFirst().get().getMetaData();
		assertEquals(Map.of("Scan_AP", "AP1", "Batch", "43"), metaData);

		// an XML file naming the files and the sample pages
		File xml = new File(temp, "xml");
		new File(xml, "input").mkdirs();
		png(new File(xml, "input/a.png"));
		pdf(new File(xml, "input/b.pdf"), 2);
		FileTools.write(new File(xml, "input/pack.xml"), "<SignatureInfo><Files><File>a.png</File><File>b.pdf</File>"
				+ "</Files><Samples><Sample File=\"b.pdf\"><Page>2</Page></Sample></Samples></SignatureInfo>");
		packet = detect(xml, XMLPacketImplementation.class, "pack.xml");
		assertEquals("[a.png, b.pdf]", names(packet));
		// Page 2 of b.pdf is the packet's one sample.
		IPacketSample sample = packet.getTotalSamples().get(0);
		assertEquals(1, packet.getTotalSampleCount());
		assertEquals("b.pdf", sample.getPacketFile().getName());
		// The XML counts pages from 1 and the sample index from 0, so page 2 becomes index 1.
		assertEquals(1, sample.getIndex());
	}

	@Test
	void readsCsvBlocksAfterABlankLineAndAnEmptyLastValue(@TempDir File temp) throws Exception {
		new File(temp, "input").mkdirs();
		png(new File(temp, "input/a.png"));
		pdf(new File(temp, "input/b.pdf"), 2);
		// LF line ends, a blank line between the blocks, the image column in the middle, and an
		// empty Batch value at the end of the first value line; both files must still be found.
		FileTools.write(new File(temp, "input/scan.rdy"), "@FOLDER,FN:Scan_AP,BI:Image,FN:Batch\nAP1,a.png,\n\n"
				+ "@FOLDER,FN:Scan_AP,BI:Image,FN:Batch\nAP1,b.pdf,43\n");
		assertEquals("[a.png, b.pdf]", names(detect(temp, CSVPacketImplementation.class, "AP1-scan.rdy")));
	}
}
