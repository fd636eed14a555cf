/*
 * Writes a Packet as XML under a SignatureInfo root element. The root holds a Files element with
 * one File entry per packet file, then a Samples element with one Sample group per file containing
 * its Page entries. Each File and Page carries a Result attribute derived from its state. Files
 * appear in both sections in the order getPacketFiles returns them.
 */
package de.obvara.stage.sampling.packet.io.xml;

import de.obvara.stage.sampling.packet.model.EnumFileState;
import de.obvara.stage.sampling.packet.model.EnumSampleState;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.IPacketSample;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.model.PacketFile;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PacketSerializer extends XMLSerializer {

	public PacketSerializer(SerializationContext context) {
		super(context);
	}

	public PacketSerializer(SerializationContext context,
			boolean includeContextIndices) {
		super(context, includeContextIndices);
	}

	/**
	 * The graph must be a Packet; any other object causes a ClassCastException.
	 */
	public void serialize(Object graph, ContentHandler handler)
			throws SAXException, IOException {
		serializePacket((Packet) graph, handler);
	}

	protected void serializeFile(IPacketFile file, ContentHandler handler) throws SAXException {
		AttributesImpl attrs = new AttributesImpl();
		String result;
		// Maps the file state to a code: PROCESSED gives "0", FAILED gives "1", and every other
		// state, including null, gives "-1".
		if (file.getState() == EnumFileState.PROCESSED) {
			result = "0";
		} else if (file.getState() == EnumFileState.FAILED) {
			result = "1";
		} else {
			result = "-1";
		}
		addAttribute(attrs, "Result", result);
		// The attributes must be filled before the start element is emitted, because they are
		// written with it.
		doStartElement(handler, "File", attrs);
		doCharacters(handler, file.getName());
		doEndElement(handler, "File");
	}

	protected void serializeFiles(Packet packet, ContentHandler handler)
			throws SAXException {
		doStartElement(handler, "Files", ATTRS_EMPTY);
		for (IPacketFile file : packet.getPacketFiles()) {
			serializeFile(file, handler);
		}
		doEndElement(handler, "Files");
	}

	protected void serializePacket(Packet packet, ContentHandler handler)
			throws SAXException {
		doStartElement(handler, "SignatureInfo", ATTRS_EMPTY);
		serializeFiles(packet, handler);
		serializeSamples(packet, handler);
		doEndElement(handler, "SignatureInfo");
	}

	protected void serializeSample(IPacketSample sample, ContentHandler handler) throws SAXException {
		AttributesImpl attrs = new AttributesImpl();
		String result;
		// Uses the same code scheme as for files: ACCEPTED gives "0", REJECTED gives "1", and any
		// other state gives "-1".
		if (sample.getState() == EnumSampleState.ACCEPTED) {
			result = "0";
		} else if (sample.getState() == EnumSampleState.REJECTED) {
			result = "1";
		} else {
			result = "-1";
		}
		addAttribute(attrs, "Result", result);
		doStartElement(handler, "Page", attrs);
		// in sled pages are 1 based
		doCharacters(handler, String.valueOf(sample.getIndex() + 1));
		doEndElement(handler, "Page");
	}

	@SuppressWarnings("unchecked")
	protected void serializeSamples(Packet packet,
			ContentHandler handler) throws SAXException {
		doStartElement(handler, "Samples", ATTRS_EMPTY);
		// The raw double cast treats the file list as PacketFile elements, so every entry must
		// really be a PacketFile or the loop fails.
		for (PacketFile packetFile : (List<PacketFile>) (List) packet.getPacketFiles()) {
			serializeSamples(packetFile, handler);
		}
		doEndElement(handler, "Samples");
	}

	/**
	 * A file without samples still produces an empty Sample element, named by its File attribute.
	 */
	protected void serializeSamples(PacketFile packetFile,
			ContentHandler handler) throws SAXException {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "File", packetFile.getName());
		doStartElement(handler, "Sample", attrs);
		for (IPacketSample sample : packetFile.getSamples()) {
			serializeSample(sample, handler);
		}
		doEndElement(handler, "Sample");
	}

}
