/*
 * Static helpers for virtual key stores. They read a store from XML through JAXB over a StAX
 * reader with DTDs and external entities turned off, and load X.509 certificates and Java key
 * stores from located streams. They also create random aliases that are unused in a store, resolve
 * relative file names against a store's base directory, and serialize a store to XML bytes. Every
 * stream opened here is closed in a finally block.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.jaxb.JAXBTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.serialize.xml.XMLSerializationTools;
import de.obvara.tools.stream.StreamTools;

import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.ValidationEvent;
import jakarta.xml.bind.ValidationEventHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

public class VirtualKeyStoreTools {

	public static IVirtualKeyStore createVirtualKeyStore(
			InputStream inputStream) throws IOException {
		try {
			Unmarshaller unmarshaller = JAXBTools
					.getUnmarshaller(VirtualKeyStore.class);
			// Same rule as the entry adapter: only "unexpected element" events are tolerated, and
			// any other event aborts unmarshalling.
			unmarshaller.setEventHandler(new ValidationEventHandler() {

				@Override
				public boolean handleEvent(ValidationEvent event) {
					if (event.getMessage().indexOf("unexpected element") >= 0) {
						return true;
					} else {
						return false;
					}
				}
			});
			// parse without DTDs and external entities
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = inputFactory
					.createXMLStreamReader(inputStream);
			// The root must unmarshal to an IVirtualKeyStore; anything else fails with a
			// ClassCastException, which is wrapped below.
			return (IVirtualKeyStore) unmarshaller.unmarshal(reader);
		} catch (Exception e) {
			// Every failure, including JAXB and StAX errors, reaches the caller as an IOException
			// with the original cause attached.
			throw new IOException(e);
		}
	}

	public static X509Certificate generateCertificateFromFile(
			ILocator fileLocator, int idx) throws IOException,
			CertificateException {
		X509Certificate result = null;
		InputStream in = null;
		try {
			in = fileLocator.getInputStream();
			CertificateFactory factory = CertificateFactory
					.getInstance("X.509");

			Collection certs = factory.generateCertificates(in);
			Object[] objects = certs.toArray();
			// idx is zero-based in factory order; with three certificates, idx 3 or -1 matches
			// nothing and null is returned.
			for (int i = 0; i < objects.length; i++) {
				if (i == idx) {
					return (X509Certificate) objects[i];
				}
			}
		} finally {
			StreamTools.close(in);
		}
		return result;
	}

	public static List generateCertificatesFromFile(ILocator fileLocator)
			throws IOException, CertificateException {
		InputStream in = null;
		try {
			in = fileLocator.getInputStream();
			CertificateFactory factory = CertificateFactory
					.getInstance("X.509");
			Collection certs = factory.generateCertificates(in);
			// The result is a new modifiable copy of everything the factory parsed.
			return new ArrayList(certs);
		} finally {
			StreamTools.close(in);
		}
	}

	public static List generateCertificatesFromKeyStore(KeyStore keyStore)
			throws KeyStoreException {
		List result = new ArrayList();

		Enumeration aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			Object alias = aliases.nextElement();
			// An alias without a certificate adds null, and a certificate that is not X.509 throws
			// ClassCastException.
			result.add((X509Certificate) keyStore.getCertificate(alias
					.toString()));
		}

		return result;
	}

	public static String generateKeyStoreAlias(KeyStore keyStore)
			throws KeyStoreException {
		String alias = null;
		do {
			// Current milliseconds are scaled by a random factor in [0, 1) and truncated, so
			// 1000000 × 0.5 gives "500000". The loop retries until the alias is not yet in the
			// store.
			alias = String.valueOf((long) (System.currentTimeMillis() * Math
					.random()));
		} while (keyStore.containsAlias(alias));
		return alias;
	}

	public static String generateKeyStoreAlias(
			VirtualKeyStore virtualKeyStore) {
		String alias = null;
		do {
			// Same scheme, checked against the virtual store's aliases.
			alias = String.valueOf((long) (System.currentTimeMillis() * Math
					.random()));
		} while (virtualKeyStore.containsAlias(alias));
		return alias;
	}

	public static KeyStore generateKeyStoreFromFile(ILocator fileLocator,
			String password) throws IOException, GeneralSecurityException {
		// Defaults the key store type to "JKS".
		return generateKeyStoreFromFile(fileLocator, "JKS", password);
	}

	public static KeyStore generateKeyStoreFromFile(ILocator fileLocator,
			String type, String password) throws IOException,
			GeneralSecurityException {
		KeyStore result = null;
		InputStream in = null;
		try {
			in = fileLocator.getInputStream();

			result = KeyStore.getInstance(type);
			// A null password is passed to KeyStore.load as a null char array instead of being
			// converted.
			result.load(in, password == null ? null : password.toCharArray());
		} finally {
			StreamTools.close(in);
		}
		return result;
	}

	/**
	 * Returns the positions 0..n-1 of the certificates in the file, so three certificates give {0,
	 * 1, 2}, each usable as idx for generateCertificateFromFile.
	 */
	public static int[] getCertificateIdsFromFile(ILocator fileLocator)
			throws IOException, CertificateException {
		List certificates = generateCertificatesFromFile(fileLocator);
		if (certificates == null) {
			return new int[0];
		}
		int size = certificates.size();
		int[] result = new int[size];
		for (int i = 0; i < size; i++) {
			result[i] = i;
		}
		return result;
	}

	/**
	 * Get the File named <code>name</code>. If <code>name</code> is a relative
	 * path, try to resolve it against the base directory of the
	 * <code>virtualKeyStore</code>s {@link IFileEnvironment}
	 */
	public static File resolveFile(IVirtualKeyStore virtualKeyStore,
			String name) {
		File file = new File(name);
		// Only relative names are re-resolved, and only for stores that are file environments;
		// with no base directory the name stays relative to the working directory.
		if (!file.isAbsolute() && virtualKeyStore instanceof IFileEnvironment) {
			File baseDir = ((IFileEnvironment) virtualKeyStore).getBaseDir();
			if (baseDir != null) {
				file = new File(baseDir, name);
			}
		}
		return file;
	}

	public static byte[] serialize(IVirtualKeyStore virtualKeyStore)
			throws IOException {
		return XMLSerializationTools.serialize(
				new VirtualKeyStoreSerializationFactory(), virtualKeyStore,
				false);
	}

	public static void serialize(IVirtualKeyStore virtualKeyStore,
			OutputStream outputStream) throws IOException {
		// The whole document is built in memory first and then written in one call; the stream is
		// neither flushed nor closed here.
		outputStream.write(serialize(virtualKeyStore));
	}

}
