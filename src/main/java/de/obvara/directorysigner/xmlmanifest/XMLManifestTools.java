/*
 * Builds and checks XML manifests that record one digest per element of an XML document.
 * createManifest parses a file, then addElement walks the tree depth first, serializing each
 * element compactly, hashing it and storing the Base64 digest under a positional path.
 * validateXMLFile walks the same paths with validateElement, recomputes the digests and merges the
 * per-element results into one VSManifest. The parse and serialize methods read and write the
 * manifest itself through JAXB, and their File overloads delegate to the stream overloads.
 */
package de.obvara.directorysigner.xmlmanifest;

import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.OutputFormat;
import de.obvara.tools.infoset.XMLWriter;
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
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class XMLManifestTools {

	/**
	 * Standard Base64 alphabet with padding, shared by every digest computation.
	 */
	private static Base64.Encoder byteEncoder = Base64.getEncoder();

	/**
	 * Adds an entry for e under path, then recurses into each child element, so the manifest ends
	 * with one entry per element of the subtree. An entry whose path already exists replaces the
	 * earlier one through XMLManifest.addEntry.
	 */
	public static void addElement(IElement e, String path, XMLManifest manifest,
			String algorithm) throws IOException, NoSuchAlgorithmException {
		XMLManifestEntry entry = new XMLManifestEntry(path);
		entry.setDigest(computeElementDigest(e, algorithm));
		entry.setAlgorithm(algorithm);
		manifest.addEntry(entry);
		// The index is 1-based and counts every child element whatever its name, so a root config
		// with children a, b, a yields /config/a[1], /config/b[2] and /config/a[3].
		int idx = 1;
		for (Iterator<?> elementIterator = e.elementIterator(); elementIterator
				.hasNext();) {
			IElement child = (IElement) elementIterator.next();
			addElement(child, path + "/" + child.getName() + "[" + idx + "]",
					manifest, algorithm);
			idx++;
		}
	}

	/**
	 * Hashes the element's compact serialization with the named MessageDigest algorithm; an
	 * unknown name raises NoSuchAlgorithmException. Creation and validation both call this method,
	 * so their digests are produced the same way and can be compared.
	 */
	protected static String computeElementDigest(IElement element,
			String algorithm) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		byte[] digestBytes = md.digest(getRawValue(element));
		if (digestBytes == null) {
			throw new IOException("could not compute digest"); //$NON-NLS-1$
		} else {
			return byteEncoder.encodeToString(digestBytes);
		}
	}

	/**
	 * Parses the whole file into a document tree and records the root as /rootName (for example
	 * /config), with its subtree below it; the stream is closed even when parsing fails.
	 */
	public static XMLManifest createManifest(File xmlFile, String algorithm)
			throws IOException, NoSuchAlgorithmException {
		XMLManifest manifest = new XMLManifest();
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(xmlFile);
			IDocument document = ElementFactory.get().parse(inputStream);
			IElement rootElement = document.getRootElement();
			XMLManifestTools.addElement(rootElement,
					"/" + rootElement.getName(), manifest, algorithm);
		} finally {
			StreamTools.close(inputStream);
		}
		return manifest;
	}

	/**
	 * Digests depend on this writer's compact output and not on the raw bytes of the source file,
	 * so changing the OutputFormat changes every digest.
	 */
	protected static byte[] getRawValue(IElement element) throws IOException {
		// serialize the element to get its neutral value
		StringWriter stringWriter = new StringWriter();
		XMLWriter writer = new XMLWriter(stringWriter,
				OutputFormat.createCompactFormat());
		writer.write(element);
		stringWriter.flush();
		// getBytes() without an argument encodes with the platform default charset, so the digest
		// of non-ASCII text varies with that setting.
		return stringWriter.toString().getBytes();
	}

	public static XMLManifest parseManifest(File manifestFile)
			throws IOException, JAXBException {
		// Only an existing regular file passes; null, a missing path or a directory raises
		// IllegalArgumentException.
		if ((manifestFile == null) || !manifestFile.isFile()) {
			throw new IllegalArgumentException("expected file"); //$NON-NLS-1$
		} else {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(manifestFile);
				return parseManifest(inputStream);
			} finally {
				StreamTools.close(inputStream);
			}
		}
	}

	/**
	 * A new JAXBContext is built on every call; the stream is not closed here, and StAX errors are
	 * rethrown as JAXBException.
	 */
	public static XMLManifest parseManifest(InputStream manifestStream)
			throws IOException, JAXBException {
		Unmarshaller jaxbUnmarshaller = JAXBContext
				.newInstance(XMLManifest.class).createUnmarshaller();
		// DTDs and external entities are disabled to prevent XXE
		XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(
				XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			return (XMLManifest) jaxbUnmarshaller.unmarshal(inputFactory
					.createXMLStreamReader(manifestStream));
		} catch (XMLStreamException ex) {
			throw new JAXBException(ex);
		}
	}

	public static void serializeManifest(XMLManifest manifest, File directory)
			throws IOException, JAXBException {
		if (manifest == null) {
			throw new NullPointerException("manifest must not be null"); //$NON-NLS-1$
		} else if ((directory == null) || directory.isDirectory()) {
			throw new IllegalArgumentException("expected file"); //$NON-NLS-1$
		} else {
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(directory);
				serializeManifest(manifest, outputStream);
			} finally {
				StreamTools.close(outputStream);
			}
		}
	}

	/**
	 * Writes to the caller's stream and leaves it open.
	 */
	public static void serializeManifest(XMLManifest manifest,
			OutputStream directory) throws IOException, JAXBException {
		Marshaller jaxbMarshaller = JAXBContext.newInstance(XMLManifest.class)
				.createMarshaller();
		jaxbMarshaller.marshal(manifest, directory);
	}

	/**
	 * Checks one element against the entry stored under path, starting from state 0. A missing
	 * entry, algorithm or digest, a digest mismatch, or an error while computing the digest each
	 * add an error message and set state 3.
	 */
	public static IVSManifest validateElement(IElement e, String path,
			XMLManifest manifest) {
		XMLManifestEntry entry = manifest.getEntry(path);
		VSManifest vsManifest = new VSManifest(0);
		if (entry == null) {
			vsManifest
					.addMessage(ValidationMessage.createError("missing entry: "
							+ path));
			vsManifest.setState(3);
		} else {
			String algorithm = entry.getAlgorithm();
			String digest = entry.getDigest();
			if (algorithm == null) {
				vsManifest.addMessage(ValidationMessage
						.createError("missing algorithm for: " + path));
				vsManifest.setState(3);
			}
			if (digest == null) {
				vsManifest.addMessage(ValidationMessage
						.createError("missing digest for: " + path));
				vsManifest.setState(3);
			}
			// Digests are recomputed only when both attributes are present, so a missing attribute
			// is reported once and not also as a computation error.
			if ((algorithm != null) && (digest != null)) {
				try {
					String actual = computeElementDigest(e, entry
							.getAlgorithm());
					// The digests are compared as exact Base64 strings, so any difference in the
					// serialized element makes them differ.
					if (!entry.getDigest().equals(actual)) {
						vsManifest.addMessage(ValidationMessage
								.createError("corrupted digest for: " + path));
						vsManifest
								.setState(3);
					}
				} catch (NoSuchAlgorithmException | IOException e2) {
					vsManifest.addMessage(ValidationMessage
							.createError("error computing digest for: " + path));
					vsManifest
							.setState(3);
				}
			}
		}
		// Children are visited only when this element is not valid; for a valid element nothing
		// below it is checked here. Each child's result is merged in, so the highest state and all
		// messages rise to the root result.
		if (!vsManifest.isValid()) {
			// Recurse into children
			int idx = 1;
			for (Iterator<?> elementIterator = e.elementIterator(); elementIterator
					.hasNext();) {
				IElement child = (IElement) elementIterator.next();
				vsManifest.merge(validateElement(child, path + "/"
						+ child.getName() + "[" + idx + "]", manifest));
				idx++;
			}
		}
		return vsManifest;
	}

	/**
	 * Builds the root path as /rootName, the same as createManifest. A parse failure reported as
	 * IOException becomes a state-3 result carrying the file's absolute path and the error
	 * message, and is not thrown.
	 */
	public static IVSManifest validateXMLFile(File xmlFile,
			XMLManifest manifest) {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(xmlFile);
			IDocument document = ElementFactory.get().parse(inputStream);
			IElement rootElement = document.getRootElement();
			return XMLManifestTools.validateElement(rootElement,
					"/" + rootElement.getName(), manifest);
		} catch (IOException e1) {
			return VSManifest.createInvalid("error parsing file at '"
					+ xmlFile.getAbsolutePath() + "':" + e1.getMessage() + ".");
		} finally {
			StreamTools.close(inputStream);
		}
	}

}
