package de.obvara.tools.infoset;

import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.dom.ElementElementAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Creates element trees; the elements are backed by the JDK's DOM.
 */
public class ElementFactory {

	private static final ElementFactory Instance = new ElementFactory();

	public static ElementFactory get() {
		return Instance;
	}

	/**
	 * Parse a document (namespace aware, without DTDs and external entities). The stream is not
	 * closed.
	 */
	public IDocument parse(InputStream in) throws IOException {
		try {
			final IElement root = new ElementElementAdapter(DOMTools.parseDocument(in, true)
					.getDocumentElement());
			return () -> root;
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

}
