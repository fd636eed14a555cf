/*
 * Converts private key resolvers to and from DOM elements. toElement marshals any JAXB bound
 * object into a fresh document under the given element name and stamps a "type" attribute with its
 * class name. unmarshal reads that attribute back to find the class and lets JAXB rebuild the
 * object from the element. marshal uses toElement with "privateKeyResolver", and
 * VirtualKeyStoreSerializationFactory reuses it for whole entries named "entry".
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.jaxb.JAXBTools;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Binds a private key resolver to an element whose "type" attribute names the resolver's class.
 */
public class VirtualKeyStoreElementAdapter extends XmlAdapter<Object, IPrivateKeyResolver> {

	/**
	 * The element <code>name</code> for the JAXB bound <code>value</code>, with the "type"
	 * attribute naming its class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Element toElement(Object value, String name) throws JAXBException {
		Document document;
		try {
			// A new empty document for each call, so the marshalled element becomes its document
			// element.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new JAXBException(e);
		}
		// Wrapping the value in a JAXBElement with the given QName lets a class without a root
		// element annotation be marshalled; the context is built from the runtime class on each
		// call.
		JAXBContext.newInstance(value.getClass()).createMarshaller()
				.marshal(new JAXBElement(new QName(name), value.getClass(), value), document);
		Element element = document.getDocumentElement();
		// Set after marshalling, so the attribute lands on the root element that the JAXB output
		// produced.
		element.setAttribute("type", value.getClass().getName()); //$NON-NLS-1$
		return element;
	}

	@Override
	public Object marshal(IPrivateKeyResolver resolver) throws Exception {
		// A null resolver gives no element at all.
		return resolver == null ? null : toElement(resolver, "privateKeyResolver"); //$NON-NLS-1$
	}

	@Override
	public IPrivateKeyResolver unmarshal(Object v) throws Exception {
		Element element = (Element) v;
		Class<? extends IPrivateKeyResolver> clazz = ElementTools.createClass(
				new ElementElementAdapter(element, null), "type", IPrivateKeyResolver.class, null); //$NON-NLS-1$
		// Without a class the element cannot be bound, so it fails here instead of inside JAXB.
		if (clazz == null) {
			throw new IllegalArgumentException("private key resolver without type"); //$NON-NLS-1$
		}
		// Unmarshalled with the declared type, because the element name need not match a root
		// element of clazz.
		return JAXBTools.getUnmarshaller(clazz).unmarshal(element, clazz).getValue();
	}

}
