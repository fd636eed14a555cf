package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.SerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

/**
 * Helpers to serialize objects to XML.
 */
public class XMLSerializationTools {

	/**
	 * Serialize <code>object</code> with a serializer of <code>factory</code> to an XML document
	 * (UTF-8, with XML declaration).
	 * 
	 * @param indent
	 *            whether elements are indented on new lines
	 * @return The document bytes
	 */
	public static byte[] serialize(IXMLSerializationFactory factory, Object object, boolean indent)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			SAXTransformerFactory transformerFactory = (SAXTransformerFactory) TransformerFactory
					.newInstance();
			TransformerHandler handler = transformerFactory.newTransformerHandler();
			Transformer transformer = handler.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no"); //$NON-NLS-1$ //$NON-NLS-2$
			if (indent) {
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			handler.setResult(new StreamResult(out));
			XMLSerializer serializer = factory.createSerializer(new SerializationContext());
			handler.startDocument();
			serializer.serialize(object, handler);
			handler.endDocument();
		} catch (TransformerConfigurationException | SAXException e) {
			throw new IOException("can't serialize " + object, e); //$NON-NLS-1$
		}
		return out.toByteArray();
	}

}
