/*
 * Reads a PKCS#15 application into DER objects. The constructor reads EF.TokenInfo and EF.ODF
 * under the application, then reads the file each tagged ODF entry points to and stores it under
 * that entry's tag number. The directory getters look up those tags and give an empty content when
 * the ODF had no such entry. Pkcs15Content parses a file until the first object that fails to
 * read, so trailing padding ends the list.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.util.ASN1Dump;

/**
 * The files of a PKCS#15 (ISO/IEC 7816-15) application: EF.TokenInfo (5032), EF.ODF (5031) and
 * the directory files the ODF points to, each as its DER objects.
 */
public class Pkcs15Structure {

	/**
	 * The DER objects of a file.
	 */
	public static class Pkcs15Content {

		private final List<ASN1Primitive> objects = new ArrayList<>();

		/**
		 * @throws IOException
		 *             if the data are no DER objects
		 */
		public Pkcs15Content(byte[] data) throws IOException {
			try (ASN1InputStream in = new ASN1InputStream(data)) {
				// Reading stops at the end of the data or at the first object readObject fails to
				// read, e.g. padding; objects read before it are kept.
				for (ASN1Primitive object = readObject(in); object != null; object = readObject(in)) {
					objects.add(object);
				}
			}
		}

		/**
		 * Returns the internal list itself, so changes made by a caller change this content.
		 */
		public List<ASN1Primitive> getObjects() {
			return objects;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (ASN1Primitive object : objects) {
				sb.append(ASN1Dump.dumpAsString(object, true));
			}
			return sb.toString();
		}
	}

	/**
	 * The AID of the PKCS#15 application.
	 */
	public static final CardFileName PKCS15_AID = new CardFileName(
			HexTools.hexStringToBytes("A000000063504B43532D3135")); //$NON-NLS-1$

	/**
	 * Context tag numbers of the PKCS#15 ODF choice: privateKeys [0], publicKeys [1], certificates
	 * [4], authObjects [8].
	 */
	private static final int ODF_PRIVATE_KEYS = 0;

	private static final int ODF_PUBLIC_KEYS = 1;

	private static final int ODF_CERTIFICATES = 4;

	private static final int ODF_AUTHENTICATION_OBJECTS = 8;

	/**
	 * Read the structure of the application <code>application</code>.
	 *
	 * @param fileSystem
	 *            the application to read with, null for the product's
	 */
	public static Pkcs15Structure getPkcs15(ICardProduct product, ICardConnection connection,
			CardFileSelector application, IFileSystemApplication fileSystem) throws CardApplicationException,
			IOException {
		// A given file system application takes precedence; only when it is null is one created
		// from the product for this connection.
		IFileSystemApplication reader = fileSystem != null ? fileSystem : product.createCardApplication(connection,
				IFileSystemApplication.class);
		return new Pkcs15Structure(reader, application);
	}

	/**
	 * The next object; the 00 and FF padding at the end of a file ends the content.
	 */
	private static ASN1Primitive readObject(ASN1InputStream in) throws IOException {
		try {
			// ASN1InputStream.readObject returns null at the end of the data, which also ends the
			// constructor's loop.
			return in.readObject();
		} catch (IOException e) {
			return null;
		}
	}

	private final Pkcs15Content tokenInfo;

	private final Pkcs15Content objectDirectory;

	/**
	 * Keyed by ODF tag number; a later ODF entry with the same tag replaces an earlier one.
	 */
	private final Map<Integer, Pkcs15Content> directories = new HashMap<>();

	protected Pkcs15Structure(IFileSystemApplication fileSystem, CardFileSelector application)
			throws CardApplicationException, IOException {
		tokenInfo = new Pkcs15Content(fileSystem.readBinary(application.resolve(new CardFilePath("5032")))); //$NON-NLS-1$
		objectDirectory = new Pkcs15Content(fileSystem.readBinary(application.resolve(new CardFilePath("5031")))); //$NON-NLS-1$
		// Each directory file is read here, so one unreadable file fails the whole constructor.
		for (ASN1Primitive object : objectDirectory.getObjects()) {
			if (object instanceof ASN1TaggedObject) {
				ASN1TaggedObject tagged = (ASN1TaggedObject) object;
				// Path ::= SEQUENCE { path OCTET STRING, ... }
				byte[] path = ASN1OctetString.getInstance(ASN1Sequence.getInstance(tagged.getExplicitBaseObject())
						.getObjectAt(0)).getOctets();
				// The getInstance calls fail with a runtime exception if the entry is not an
				// explicit Path whose first element is an OCTET STRING.
				directories.put(tagged.getTagNo(), new Pkcs15Content(fileSystem.readBinary(application
						.resolve(new CardFilePath(path)))));
			}
		}
	}

	private Pkcs15Content getDirectory(int tag) throws IOException {
		Pkcs15Content content = directories.get(tag);
		// A tag the ODF lacked yields a fresh empty content instead of null, so callers can
		// iterate without a check.
		return content == null ? new Pkcs15Content(new byte[0]) : content;
	}

	public Pkcs15Content getP15AuthenticationObjectDirectory() throws IOException {
		return getDirectory(ODF_AUTHENTICATION_OBJECTS);
	}

	public Pkcs15Content getP15CertificateObjectDirectory() throws IOException {
		return getDirectory(ODF_CERTIFICATES);
	}

	public Pkcs15Content getP15ObjectDirectoryFile() {
		return objectDirectory;
	}

	public Pkcs15Content getP15PrivateKeyObjectDirectory() throws IOException {
		return getDirectory(ODF_PRIVATE_KEYS);
	}

	public Pkcs15Content getP15PublicKeyObjectDirectory() throws IOException {
		return getDirectory(ODF_PUBLIC_KEYS);
	}

	public Pkcs15Content getP15TokenInfo() {
		return tokenInfo;
	}

}
