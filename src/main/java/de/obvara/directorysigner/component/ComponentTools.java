/*
 * Reads and writes CPComponent trees as XML through JAXB. The File overloads check their argument,
 * open a stream, delegate to the stream overload and close the stream in a finally block, so it is
 * released even when JAXB throws. Each call builds a new JAXBContext that knows only CPComponent.
 */
package de.obvara.directorysigner.component;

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
import javax.xml.stream.XMLStreamReader;

public class ComponentTools {

	public static CPComponent parseComponent(File file) throws IOException,
			JAXBException {
		// A null path, a directory or a missing path is rejected before any stream is opened.
		if ((file == null) || !file.isFile()) {
			throw new IllegalArgumentException("expected file"); //$NON-NLS-1$
		}
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			return parseComponent(fin);
		} finally {
			StreamTools.close(fin);
		}
	}

	public static CPComponent parseComponent(InputStream in) throws IOException,
			JAXBException {
		Class<?>[] classes = new Class[] { CPComponent.class };
		JAXBContext context = JAXBContext.newInstance(classes);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		// parse without DTDs and external entities
		XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader reader;
		try {
			reader = inputFactory.createXMLStreamReader(in);
		} catch (XMLStreamException e) {
			throw new JAXBException(e);
		}
		return (CPComponent) unmarshaller.unmarshal(reader);
	}

	public static void serializeComponent(CPComponent component, File file)
			throws IOException, JAXBException {
		if (component == null) {
			throw new NullPointerException("component must not be null"); //$NON-NLS-1$
		}
		// Unlike parsing, a missing file is allowed here, since FileOutputStream creates it; an
		// existing file is overwritten.
		if ((file == null) || file.isDirectory()) {
			throw new IllegalArgumentException("expected file"); //$NON-NLS-1$
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			serializeComponent(component, fos);
		} finally {
			StreamTools.close(fos);
		}
	}

	public static void serializeComponent(CPComponent component,
			OutputStream out) throws IOException, JAXBException {
		Class<?>[] classes = new Class[] { CPComponent.class };
		JAXBContext context = JAXBContext.newInstance(classes);
		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(component, out);
	}

}
