/*
 * Records which mail messages were processed, keeping their ids in memory and mirroring them in an
 * XML log reached through a locator. load must run before markProcessed, because load creates or
 * parses the DOM document that markProcessed appends to. The id set answers isProcessed, while the
 * document is what gets written. Each new mark appends one element and rewrites the whole log
 * through the locator's output stream.
 */
package de.obvara.tools.mail.scanner;

import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.locator.ILocator;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A persistent {@link IMessageHistory}: the processed messages are kept in an XML log
 * (<code>&lt;messages&gt;&lt;message id=".." sentDate=".." sender=".." subject=".."/&gt;...</code>)
 * that is written anew each time a message is marked.
 */
public class XMLMessageHistory extends CommonMessageHistory {

	private static final String E_MESSAGE = "message"; //$NON-NLS-1$

	private static final String E_MESSAGES = "messages"; //$NON-NLS-1$

	private Document document;

	private final ILocator locator;

	/**
	 * Ids already recorded, kept in step with the message elements of document so that lookups
	 * don't walk the DOM.
	 */
	private final Set<String> processed = new HashSet<String>();

	public XMLMessageHistory(ILocator locator) {
		super();
		this.locator = locator;
	}

	@Override
	protected boolean isProcessed(MessageData message) throws MessagingException {
		return processed.contains(message.getId());
	}

	/**
	 * Read the log; a missing log gives an empty history.
	 */
	public void load() throws IOException {
		// Clearing first makes a repeated load replace the earlier state rather than merge with
		// it.
		processed.clear();
		if (!locator.exists()) {
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			} catch (ParserConfigurationException e) {
				throw new IOException(e.getMessage(), e);
			}
			// A new log gets only the empty root element; nothing is written until the first
			// message is marked.
			document.appendChild(document.createElement(E_MESSAGES));
			return;
		}
		try (InputStream in = locator.getInputStream()) {
			document = DOMTools.parseDocument(in, false);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
		// getElementsByTagName searches all descendants, so message elements at any depth count;
		// an element without an id attribute adds the empty string.
		NodeList messages = document.getDocumentElement().getElementsByTagName(E_MESSAGE);
		for (int i = 0; i < messages.getLength(); i++) {
			processed.add(((Element) messages.item(i)).getAttribute("id")); //$NON-NLS-1$
		}
	}

	@Override
	protected void markProcessed(MessageData message) throws MessagingException {
		// Set.add returns false for an id already present, so a duplicate is neither appended nor
		// written again.
		if (!processed.add(message.getId())) {
			return;
		}
		Element element = document.createElement(E_MESSAGE);
		element.setAttribute("id", message.getId()); //$NON-NLS-1$
		element.setAttribute("sentDate", message.getSentDate()); //$NON-NLS-1$
		element.setAttribute("sender", message.getSender()); //$NON-NLS-1$
		element.setAttribute("subject", message.getSubject()); //$NON-NLS-1$
		document.getDocumentElement().appendChild(element);
		// The full document is serialized each time, so the written log holds every message marked
		// so far; write and transformer failures surface as a MessagingException naming the log.
		try (OutputStream out = locator.getOutputStream()) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (IOException | TransformerException e) {
			throw new MessagingException("can't write message log " + locator.getFullName(), e); //$NON-NLS-1$
		}
	}

}
