/*
 * Round-trips a virtual key store through VirtualKeyStoreTools.serialize and
 * createVirtualKeyStore. It checks what survives the trip: entry order, aliases, certificates,
 * each entry's type, and a private key held inside the XML by a JAXB-bound resolver. After
 * reading, that resolver's parent link must point at the entry that owns it. A second test feeds
 * hand-written XML to see how the type attribute is resolved. A CommonVirtualKeyStoreEntry name
 * from another package maps to the current class, while a class that is no entry type is refused.
 */
package de.obvara.security.virtualkeystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.crypto.Secret;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Virtual key stores written as XML and read back.
 */
class VirtualKeyStoreToolsTest {

	/**
	 * A resolver holding its key in the document, as JAXB bound resolvers of the tests.
	 */
	public static class InlineKeyResolver implements IPrivateKeyResolver {

		/**
		 * JAXB writes and reads the key bytes as the element key; the bytes are the PKCS#8
		 * encoding of an RSA key, which getPrivateKey decodes.
		 */
		@XmlElement(name = "key")
		private byte[] key;

		/**
		 * Not bound to XML; it is filled through setParent, and the round-trip test compares it
		 * with the read entry.
		 */
		private IVirtualKeyStoreIDEntry parent;

		/**
		 * The password is ignored, so callers may pass null, as the test does; bytes that are not
		 * a PKCS#8 RSA key make KeyFactory throw an InvalidKeySpecException.
		 */
		@Override
		public PrivateKey getPrivateKey(Secret password) throws java.security.GeneralSecurityException {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
		}

		@Override
		public void setParent(IVirtualKeyStoreIDEntry parent) {
			this.parent = parent;
		}

	}

	/**
	 * Builds a self-signed certificate: issuer and subject are both CN=<cn>, the serial is 1, and
	 * it is signed with SHA256withRSA by the pair's own private key. It is valid from now for 86
	 * 400 000 ms, that is one day.
	 */
	private static X509Certificate certificate(KeyPair keyPair, String cn) throws Exception {
		X500Name name = new X500Name("CN=" + cn);
		Date now = new Date();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				now, new Date(now.getTime() + 86_400_000L), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
	}

	@Test
	void keyStoreSerializedAndReadBackKeepsItsEntriesAndKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X509Certificate idCertificate = certificate(keyPair, "Identity");
		X509Certificate caCertificate = certificate(generator.generateKeyPair(), "CA");

		VirtualKeyStore keyStore = new VirtualKeyStore();
		CommonVirtualKeyStoreEntry caEntry = new CommonVirtualKeyStoreEntry(true);
		caEntry.setAlias("ca");
		caEntry.setCertificate(caCertificate);
		keyStore.addEntry(caEntry);
		VirtualKeyStoreIDEntry idEntry = new VirtualKeyStoreIDEntry();
		idEntry.setAlias(VirtualKeyStoreTools.generateKeyStoreAlias(keyStore));
		idEntry.setCertificate(idCertificate);
		InlineKeyResolver resolver = new InlineKeyResolver();
		// The resolver carries the identity key's PKCS#8 bytes, so the key travels inside the
		// serialized document.
		resolver.key = keyPair.getPrivate().getEncoded();
		idEntry.setPrivateKeyResolver(resolver);
		keyStore.addEntry(idEntry);

		// Serializes to bytes, and the next line parses those bytes into a new store, so nothing
		// is shared with the original objects except through the XML.
		byte[] document = VirtualKeyStoreTools.serialize(keyStore);
		IVirtualKeyStore read = VirtualKeyStoreTools.createVirtualKeyStore(new ByteArrayInputStream(document));

		List<IVirtualKeyStoreEntry> entries = read.getEntries();
		assertEquals(2, entries.size());
		assertEquals("ca", entries.get(0).getAlias());
		assertEquals(caCertificate, entries.get(0).getCertificate());
		// The CA entry must come back as a plain entry, not as an identity entry, so the type is
		// kept per entry.
		assertFalse(entries.get(0) instanceof IVirtualKeyStoreIDEntry);
		VirtualKeyStoreIDEntry readId = assertInstanceOf(VirtualKeyStoreIDEntry.class, entries.get(1));
		assertTrue(read.containsAlias(idEntry.getAlias()));
		assertEquals(idCertificate, readId.getCertificate());
		// getPrivateKey(null) goes through the read resolver; equal encodings show the key bytes
		// survived the XML.
		assertArrayEquals(keyPair.getPrivate().getEncoded(), readId.getPrivateKey(null).getEncoded());
		// The reader must have called setParent with the read entry on the resolver it created.
		assertEquals(readId, ((InlineKeyResolver) readId.getPrivateKeyResolver()).parent);
	}

	@Test
	void oldTypeNamesAreMappedAndForeignTypesRefused() throws Exception {
		// The type attribute names CommonVirtualKeyStoreEntry under another package; reading must
		// map it to the current class and keep the alias.
		String old = "<virtualKeyStore><entry type=\"de.obvara.tools.security.virtualkeystore.CommonVirtualKeyStoreEntry\""
				+ " alias=\"old\"/></virtualKeyStore>";
		IVirtualKeyStore read = VirtualKeyStoreTools
				.createVirtualKeyStore(new ByteArrayInputStream(old.getBytes(StandardCharsets.UTF_8)));
		assertEquals(CommonVirtualKeyStoreEntry.class, read.getEntries().get(0).getClass());
		assertTrue(read.containsAlias("old"));

		String foreign = "<virtualKeyStore><entry type=\"java.lang.String\"/></virtualKeyStore>";
		// java.lang.String is no key store entry type, so reading fails with IOException.
		assertThrows(IOException.class, () -> VirtualKeyStoreTools
				.createVirtualKeyStore(new ByteArrayInputStream(foreign.getBytes(StandardCharsets.UTF_8))));
	}

}
