/*
 * Parses packet XML into a Packet with a SAX parser and PacketHandler, then serializes it with
 * PacketSerializationFactory and parses the result again. The test checks files, sample order and
 * state, the exact written form, and that a sample for an unlisted file or a non-numeric page
 * throws SAXException.
 */
package de.obvara.stage.sampling.packet.io.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.packet.model.EnumFileState;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.serialize.xml.XMLSerializationTools;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An XML packet is read back as it is written; a sample of a file the packet lacks, or a page that
 * is no number, make it unreadable.
 */
class PacketHandlerTest {

	/**
	 * The XML is also written to p.xml to give the Packet its file, but parsing reads the string.
	 */
	private static Packet read(File root, String xml) throws Exception {
		File file = new File(root, "p.xml");
		FileTools.write(file, xml);
		Packet packet = new Packet(null, file);
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)),
				new PacketHandler(packet));
		return packet;
	}

	@Test
	void readsWhatIsWrittenAndRejectsUnknownSamples(@TempDir File root) throws Exception {
		// Loads SamplingFixture so the profile property is set before any preferences are used.
		SamplingFixture.preferences();
		String xml = "<SignatureInfo><Files><File>a.pdf</File><File>b.png</File></Files><Samples>"
				+ "<Sample File=\"a.pdf\"><Page>3</Page><Page>1</Page></Sample></Samples></SignatureInfo>";
		Packet packet = read(root, xml);
		IPacketFile file = packet.getPacketFiles().get(0);
		assertEquals(2, packet.getPacketFiles().size());
		// Pages 3 and 1 are given in that order; the first sample has index 0, which is page 1.
		assertEquals(0, file.getSamples().get(0).getIndex());
		assertEquals(EnumFileState.INREVIEW, file.getState());
		file.getSamples().get(0).accept();
		String written = new String(XMLSerializationTools.serialize(new PacketSerializationFactory(), packet, false),
				StandardCharsets.UTF_8);
		// substring starts at "<Sig" to skip whatever the serializer puts before the root. The
		// accepted page 1 is written with Result 0, page 3 with -1, and b.png gets an empty Sample
		// element.
		assertEquals("<SignatureInfo><Files><File Result=\"-1\">a.pdf</File><File Result=\"-1\">b.png</File></Files>"
				+ "<Samples><Sample File=\"a.pdf\"><Page Result=\"0\">1</Page><Page Result=\"-1\">3</Page></Sample>"
				+ "<Sample File=\"b.png\"/></Samples></SignatureInfo>", written.substring(written.indexOf("<Sig")));
		// After reading the written form back, the first sample's index + 1 gives page 1 again.
		assertEquals(1, read(root, written.substring(written.indexOf("<Sig"))).getPacketFiles().get(0).getSamples()
				.get(0).getIndex() + 1);

		// x.pdf is not among the Files, so its sample can't be attached.
		assertThrows(SAXException.class, () -> read(root,
				"<SignatureInfo><Files/><Samples><Sample File=\"x.pdf\"><Page>1</Page></Sample></Samples></SignatureInfo>"));
		// "one" is not a number, so the page can't be read.
		assertThrows(SAXException.class, () -> read(root, "<SignatureInfo><Files><File>a.pdf</File></Files><Samples>"
				+ "<Sample File=\"a.pdf\"><Page>one</Page></Sample></Samples></SignatureInfo>"));
	}
}
