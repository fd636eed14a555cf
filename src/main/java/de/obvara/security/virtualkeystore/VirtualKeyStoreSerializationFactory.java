/*
 * Streams a key store as SAX events: a "virtualKeyStore" root, then each entry turned by
 * VirtualKeyStoreElementAdapter.toElement into an "entry" DOM element carrying its "type"
 * attribute, and that tree replayed into the handler by the recursive write. Entries come out in
 * the order getEntries returns them. A JAXB failure on one entry ends the output with an
 * IOException naming that entry's alias, after the root start tag has already been emitted.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.IXMLSerializationFactory;
import de.obvara.tools.serialize.xml.XMLSerializer;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a {@link IVirtualKeyStore} as the document {@link VirtualKeyStore} reads: each entry is
 * bound by JAXB and written with the "type" attribute naming its class.
 */
public class VirtualKeyStoreSerializationFactory implements IXMLSerializationFactory {

	@Override
	public XMLSerializer createSerializer(SerializationContext context) {
		return new XMLSerializer(context) {

			@Override
			public void serialize(Object graph, ContentHandler handler) throws SAXException, IOException {
				doStartElement(handler, "virtualKeyStore", ATTRS_EMPTY); //$NON-NLS-1$
				// The graph must be an IVirtualKeyStore; any other object fails here with a
				// ClassCastException.
				for (IVirtualKeyStoreEntry entry : ((IVirtualKeyStore) graph).getEntries()) {
					try {
						write(VirtualKeyStoreElementAdapter.toElement(entry, "entry"), handler); //$NON-NLS-1$
					} catch (JAXBException e) {
						throw new IOException("can't write entry " + entry.getAlias(), e); //$NON-NLS-1$
					}
				}
				doEndElement(handler, "virtualKeyStore"); //$NON-NLS-1$
			}

			private void write(Element element, ContentHandler handler) throws SAXException {
				AttributesImpl attrs = new AttributesImpl();
				NamedNodeMap map = element.getAttributes();
				for (int i = 0; i < map.getLength(); i++) {
					Attr attr = (Attr) map.item(i);
					// Skips the namespace declarations ("xmlns" and "xmlns:prefix") that the
					// marshaller put on the element, so only data attributes such as "type" reach
					// the handler.
					if (!attr.getName().startsWith("xmlns")) { //$NON-NLS-1$
						addAttribute(attrs, attr.getName(), attr.getValue());
					}
				}
				doStartElement(handler, element.getTagName(), attrs);
				// Children are visited in document order: elements recurse, and text nodes become
				// characters. Comments, processing instructions and CDATA sections are dropped.
				for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Element) {
						write((Element) child, handler);
					} else if (child.getNodeType() == Node.TEXT_NODE) {
						doCharacters(handler, child.getNodeValue());
					}
				}
				doEndElement(handler, element.getTagName());
			}
		};
	}

}
