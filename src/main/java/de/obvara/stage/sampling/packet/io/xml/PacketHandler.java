package de.obvara.stage.sampling.packet.io.xml;

import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.model.PacketFile;
import de.obvara.stage.sampling.packet.model.PacketSample;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML packet (the form {@link PacketSerializer} writes) into a {@link Packet}: each
 * "File" element names a packet file, relative to the packet's directory, and each "Page" of a
 * "Sample" element is a sample page (counted from 1) of the file its "File" attribute names.
 */
public class PacketHandler extends DefaultHandler {

	private final Packet packet;

	private final StringBuilder text = new StringBuilder();

	private PacketFile sampleFile;

	public PacketHandler(Packet packet) {
		super();
		this.packet = packet;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = text.toString().trim();
		if ("File".equals(qName)) { //$NON-NLS-1$
			packet.addPacketFile(packet.createPacketFile(value));
		} else if ("Page".equals(qName)) { //$NON-NLS-1$
			if (sampleFile == null) {
				throw new SAXException("page outside of a sample"); //$NON-NLS-1$
			}
			try {
				sampleFile.addSample(new PacketSample(sampleFile, Integer.parseInt(value) - 1));
			} catch (NumberFormatException e) {
				throw new SAXException("page '" + value + "' is not a number", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if ("Sample".equals(qName)) { //$NON-NLS-1$
			sampleFile = null;
		}
		text.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		text.setLength(0);
		if ("Sample".equals(qName)) { //$NON-NLS-1$
			String name = attributes.getValue("File"); //$NON-NLS-1$
			sampleFile = (PacketFile) packet.getPacketFile(name);
			if (sampleFile == null) {
				throw new SAXException("sample of unknown file '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

}
