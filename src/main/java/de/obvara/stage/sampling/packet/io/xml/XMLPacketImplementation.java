/*
 * Handles packets stored as single XML files. The file filter selects candidate .xml files, and
 * tracking states come from XMLPacketTrackingState. Loading parses the packet's work file with SAX
 * and passes the parse events to a PacketHandler for that packet. Saving serializes the packet in
 * memory first and then overwrites the same work file. Publishing and validating do nothing.
 */
package de.obvara.stage.sampling.packet.io.xml;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.model.PacketFile;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.serialize.xml.XMLSerializationTools;
import de.obvara.tools.stream.StreamTools;

import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Function;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLPacketImplementation extends CommonPacketImplementation {

	/**
	 * Builds a document from a FileLocator on the packet file's work file, using a freshly created
	 * Args.
	 */
	protected IDocument createDocument(PacketFile file) throws IOException {
		return DocumentTools.createFromLocator(new FileLocator(file
				.getWorkFile()), Args.create());
	}

	@Override
	protected FileFilter createFileFilter() {
		return pathname -> {
				// The name is lowercased before matching, so "A.XML" is accepted, while
				// directories and names like "a.xml.bak" are rejected.
				return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".xml");
		};
	}

	@Override
	protected Function<Packet, CommonPacketTrackingState> createPacketTrackingStateFactory() {
		return packet -> new XMLPacketTrackingState(XMLPacketImplementation.this, packet);
	}

	@Override
	protected void hookPacketLoad(Packet packet) throws IOException {
		FileInputStream inputStream = null;
		try {
			SAXParserFactory factory = SAXTools.getParserFactory();
			SAXParser saxParser = factory.newSAXParser();
			// do not resolve external entities from packet files
			XMLReader reader = saxParser.getXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			inputStream = new FileInputStream(packet.getWorkFile());
			saxParser.parse(new InputSource(inputStream),
					new PacketHandler(packet));
		} catch (IOException e) {
			StreamTools.close(inputStream);
			throw e;
		} catch (ParserConfigurationException e) {
			StreamTools.close(inputStream);
			throw new IOException("can't parse '"
					+ packet.getWorkFile().getAbsolutePath() + "'", e);
		} catch (SAXException e) {
			StreamTools.close(inputStream);
			throw new IOException("can't parse '"
					+ packet.getWorkFile().getAbsolutePath() + "'", e);
		} finally {
			StreamTools.close(inputStream);
		}
	}

	@Override
	public void publish(IPacket packet) throws IOException {
		// nothing to do for this simple implementation
	}

	@Override
	public void save(IPacket packet) throws IOException {
		FileOutputStream outputStream = null;
		try {
			// Serializing into a byte array before the stream is opened means a serialization
			// failure leaves the existing work file untouched.
			byte[] data = XMLSerializationTools.serialize(
					new PacketSerializationFactory(), packet, true);
			outputStream = new FileOutputStream(packet.getWorkFile());
			outputStream.write(data);
		} finally {
			StreamTools.close(outputStream);
		}
	}

	@Override
	public void validate(IPacket packet) throws IOException {
		// nothing to do for this simple implementation
	}

}
