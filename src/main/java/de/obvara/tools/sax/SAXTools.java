package de.obvara.tools.sax;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Helpers for SAX.
 */
public class SAXTools {

	/**
	 * A new namespace aware parser factory with secure processing enabled.
	 */
	public static SAXParserFactory getParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (ParserConfigurationException | SAXNotRecognizedException | SAXNotSupportedException e) {
			// the JDK's parser supports it; another parser keeps its defaults
		}
		return factory;
	}

}
