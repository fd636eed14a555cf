package de.obvara.tools.dom;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helpers for the JDK's DOM.
 */
public class DOMTools {

	/**
	 * Parse a document. A DOCTYPE is allowed but no external DTD or entity is loaded. The stream
	 * is not closed.
	 */
	public static Document parseDocument(InputStream in, boolean namespaceAware)
			throws IOException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(in);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Evaluate the XPath <code>expression</code> relative to <code>node</code>.
	 * 
	 * @param namespaces
	 *            resolves the prefixes used in the expression; may be null
	 * @return The selected nodes in document order.
	 */
	public static List<Node> selectNodes(String expression, NamespaceContext namespaces, Node node)
			throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		if (namespaces != null) {
			xpath.setNamespaceContext(namespaces);
		}
		NodeList nodes = (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);
		List<Node> result = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add(nodes.item(i));
		}
		return result;
	}

}
