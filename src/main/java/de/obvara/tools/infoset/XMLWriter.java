/*
 * Turns an element that wraps a DOM node into XML text through an identity transform of the
 * standard XML transformation API. Each constructor fixes one target, either a character writer or
 * a byte stream, along with the format. write optionally trims a deep copy of the node, runs the
 * transform into whichever target is set and then flushes it.
 */
package de.obvara.tools.infoset;

import de.obvara.tools.dom.ElementElementAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes elements as XML text (UTF-8 for byte output, without an XML declaration). The target
 * is flushed, not closed.
 */
public class XMLWriter {

	/**
	 * Exactly one of writer and outputStream is non-null, depending on the constructor used; write
	 * tests writer first.
	 */
	private final Writer writer;

	private final OutputStream outputStream;

	private final OutputFormat format;

	public XMLWriter(OutputStream outputStream) {
		super();
		this.writer = null;
		this.outputStream = outputStream;
		// The byte stream constructor uses the default format, so it never trims text.
		this.format = new OutputFormat();
	}

	public XMLWriter(Writer writer, OutputFormat format) {
		super();
		this.writer = writer;
		this.outputStream = null;
		this.format = format;
	}

	private void trim(Node node) {
		NodeList children = node.getChildNodes();
		// Walks the children from last to first because the child list is live: removing a child
		// shifts only later children down, and those were already visited.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			// Only plain text nodes are trimmed or removed; CDATA sections, comments and other
			// node types are kept as they are, and child elements are trimmed recursively.
			if (child.getNodeType() == Node.TEXT_NODE) {
				String text = child.getNodeValue().trim();
				if (text.isEmpty()) {
					node.removeChild(child);
				} else {
					child.setNodeValue(text);
				}
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				trim(child);
			}
		}
	}

	/**
	 * Write <code>element</code> with its attributes and content.
	 */
	public void write(IElement element) throws IOException {
		if (!(element instanceof ElementElementAdapter)) {
			throw new IOException("unsupported element " + element); //$NON-NLS-1$
		}
		Node node = ((ElementElementAdapter) element).getElement();
		if (format.isTrimText()) {
			// Trims a deep copy, so the caller's tree keeps its whitespace.
			node = node.cloneNode(true);
			trim(node);
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			if (writer != null) {
				transformer.transform(new DOMSource(node), new StreamResult(writer));
				writer.flush();
			} else {
				transformer.transform(new DOMSource(node), new StreamResult(outputStream));
				outputStream.flush();
			}
		} catch (TransformerException e) {
			// Transform failures reach the caller as IOException with the same message and the
			// original cause.
			throw new IOException(e.getMessage(), e);
		}
	}

}
