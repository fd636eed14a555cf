/*
 * Converts between XML byte streams reached through locators and ArchiveValidationData wrappers.
 * Parsing wraps the root element of the document, and serialization writes the wrapped element
 * back out.
 */
package de.obvara.security.method.tasp;

import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.infoset.XMLWriter;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A collection of tools to parse/serialize the ArchiveValidationData (AVD) element.
 */
public class ArchiveValidationDataTools {

	public static ArchiveValidationData parseArchiveValidationData(ILocator avdLocator)
			throws IOException, SAXException {
		// The whole document is parsed, and its root element is taken as the archive validation
		// data element.
		Document document = DOMTools.parseDocument(avdLocator.getInputStream(), true);
		return new ArchiveValidationData(document.getDocumentElement());
	}

	public static void serializeArchiveValidationData(ArchiveValidationData data,
			ILocator avdLocator)
			throws IOException {
		OutputStream out = null;
		try {
			out = avdLocator.getOutputStream();
			new XMLWriter(out).write(new ElementElementAdapter(data.getElement()));
		} finally {
			// Closes the output stream even when writing throws.
			StreamTools.close(out);
		}
	}

}
