package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.SerializationContext;

/**
 * Creates the serializer for one serialization run (see
 * {@link XMLSerializationTools#serialize(IXMLSerializationFactory, Object, boolean)}).
 */
public interface IXMLSerializationFactory {

	public XMLSerializer createSerializer(SerializationContext context);

}
