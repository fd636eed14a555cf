/*
 * Reads and writes xfile trees as XML through JAXB. The File overloads check their argument, open
 * a stream, delegate to the stream overloads and close the stream in finally. The stream overloads
 * neither open nor close anything. Reading goes through a StAX reader, and XFile's afterUnmarshal
 * callback links each child node to its parent while the tree is built.
 */
package de.obvara.directorysigner.xfile;

import de.obvara.tools.stream.StreamTools;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class XFileTools {

	public static XFile parseXFile(File directory) throws IOException,
			JAXBException {
		// Only an existing regular file passes; null, a missing path or a directory raises
		// IllegalArgumentException before any stream is opened.
		if ((directory == null) || !directory.isFile()) {
			throw new IllegalArgumentException("expected file"); //$NON-NLS-1$
		} else {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(directory);
				return parseXFile(inputStream);
			} finally {
				StreamTools.close(inputStream);
			}
		}
	}

	/**
	 * A new JAXBContext is built on every call, and the caller keeps ownership of the stream.
	 */
	public static XFile parseXFile(InputStream directory) throws JAXBException {
		Unmarshaller jaxbUnmarshaller = JAXBContext.newInstance(XFile.class)
				.createUnmarshaller();
		// DTDs and external entities are disabled to prevent XXE
		XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(
				XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			// StAX reader errors are rethrown as JAXBException, so callers handle a single
			// exception type.
			return (XFile) jaxbUnmarshaller.unmarshal(inputFactory
					.createXMLStreamReader(directory));
		} catch (XMLStreamException ex) {
			throw new JAXBException(ex);
		}
	}

	public static void serializeXFile(XFile manifest, File directory)
			throws IOException, JAXBException {
		if (manifest == null) {
			throw new NullPointerException("xfile must not be null"); //$NON-NLS-1$
		} else if ((directory == null) || directory.isDirectory()) {
			throw new IllegalArgumentException("expected file"); //$NON-NLS-1$
		} else {
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(directory);
				serializeXFile(manifest, outputStream);
			} finally {
				StreamTools.close(outputStream);
			}

		}
	}

	public static void serializeXFile(XFile manifest, OutputStream directory)
			throws IOException, JAXBException {
		Marshaller jaxbMarshaller = JAXBContext.newInstance(XFile.class)
				.createMarshaller();
		jaxbMarshaller.marshal(manifest, directory);
	}
}
