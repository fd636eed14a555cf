/*
 * Plugs packet writing into the XML serialization framework: each call returns a new
 * PacketSerializer bound to the given context.
 */
package de.obvara.stage.sampling.packet.io.xml;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.IXMLSerializationFactory;
import de.obvara.tools.serialize.xml.XMLSerializer;

/**
 * Creates the {@link PacketSerializer} that writes an XML packet.
 */
public class PacketSerializationFactory implements IXMLSerializationFactory {

	@Override
	public XMLSerializer createSerializer(SerializationContext context) {
		// A fresh serializer per call, so no serializer state is shared between serializations.
		return new PacketSerializer(context);
	}

}
