/*
 * All tests share one card: the reader opened in @BeforeAll and closed in @AfterAll. Each test
 * takes the card's default device from DeviceTools through DispatchSmartcardDeviceProvider and
 * checks the device's results against the certificates in the card's CardContent, using the JDK's
 * own providers to encrypt and verify. The decryptor and signer receive the PIN in their creation
 * args, while the key manager path finds it in the security environment under a storage id built
 * from the certificate.
 */
package de.obvara.security.device.smartcard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.ssl.DeviceKeyManager;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.jca.device.DeviceBasedProvider;
import de.obvara.stubs.card.CardContent;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.Digest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The smartcard device on the stand-in card: decryption, its principals and its
 * signer, for a TLS client login through the key manager and for document signing.
 */
class SmartcardDeviceTest {

	/**
	 * Stays null when the constructor aborted or failed, which removeCard has to allow for.
	 */
	private static StandInReader reader;

	@BeforeAll
	static void insertCard() throws Exception {
		// The constructor skips the whole class when there is no PC/SC service or no free virtual
		// reader, and returns only once the card is seen in the reader.
		reader = new StandInReader();
	}

	@AfterAll
	static void removeCard() throws Exception {
		if (reader != null) {
			reader.close();
		}
	}

	@Test
	void decryptsWithTheCardHoldingTheCertificate() throws Exception {
		CardContent content = reader.getCard().getContent();
		byte[] data = "secret data".getBytes();
		// The data is encrypted off the card with the public key of its RSA certificate, so only
		// the card's private key can give it back.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, content.getRsaCertificate().getPublicKey());
		byte[] encrypted = cipher.doFinal(data);

		IDevice device = DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
		IArgs args = Args.create();
		// The card also holds an EC certificate, so the filter picks the decryption key by its
		// certificate's public key being RSA.
		args.put("decryptorIdentifier", (IX509CertificateFilter) certificate -> ((IX509PublicKeyCertificate) certificate)
				.getPublicKey() instanceof RSAPublicKey);
		args.put("decryptorPassword", "123456");
		IDecryptor decryptor = device.createApplication(IDecryptor.class.getName(), args);
		try {
			// The decryptor takes a supplier of the encrypted data and returns a result whose
			// locator must hold exactly the plaintext.
			assertArrayEquals(data, LocatorTools.getBytes(decryptor.decrypt(
					() -> new ByteArrayLocator(encrypted, "data", "bin")).getLocator()));
		} finally {
			// Releases the application even when the assertion fails.
			decryptor.dispose();
		}
	}

	@Test
	void listsTheCertificatesOfTheCard() throws Exception {
		CardContent content = reader.getCard().getContent();
		IDevice device = DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
		List<X509Certificate> certificates = new ArrayList<>();
		// Because a list is compared, the principals must come in this order, RSA certificate then
		// EC, and no others.
		for (Iterator<IPrincipal> it = device.listPrincipals(null); it.hasNext();) {
			certificates.add(it.next().getX509PublicKeyCertificate().getX509Certificate());
		}
		assertEquals(List.of(content.getRsaCertificate(), content.getEcCertificate()), certificates);
	}

	@Test
	void signsForTheTlsClientLoginThroughTheKeyManager() throws Exception {
		CardContent content = reader.getCard().getContent();
		IDevice device = DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
		DeviceKeyManager keyManager = DeviceKeyManager.create(device);
		// Asking for key type RSA with no issuers and no socket must make the key manager choose
		// the alias of the card's RSA key.
		PrivateKey key = keyManager.getPrivateKey(keyManager.chooseClientAlias(new String[] { "RSA" }, null, null));
		// the PIN kept for the certificate, as a remembered PIN
		SecurityEnvironment.get().setSecret("smartcard/" + CertificateTools.getUniqueIdentifier(
				CertificateTools.wrapJDKCert(content.getRsaCertificate())), Secret.hide("123456".toCharArray()), false);
		// Signing runs through DeviceBasedProvider with the key from the key manager and relies on
		// the PIN stored just above.
		Signature signature = Signature.getInstance("SHA256withRSA", new DeviceBasedProvider());
		signature.initSign(key);
		signature.update("handshake".getBytes());
		byte[] value = signature.sign();

		// The value is checked with the JDK's provider against the card's RSA certificate, apart
		// from the device code.
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(content.getRsaCertificate());
		verifier.update("handshake".getBytes());
		assertTrue(verifier.verify(value));
	}

	@Test
	void signsADigestWithTheSignatureKey() throws Exception {
		CardContent content = reader.getCard().getContent();
		IDevice device = DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
		IArgs args = Args.create();
		// Picks the signature key by its certificate having an EC public key.
		args.put("signerIdentifier", (IX509CertificateFilter) certificate -> ((IX509PublicKeyCertificate) certificate)
				.getPublicKey() instanceof ECPublicKey);
		args.put("signerPassword", "123456");
		ISigner signer = device.createApplication(ISigner.class.getName(), args);
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest("document".getBytes());
			// The signer gets the encoded digest, algorithm and hash, not the document; the hash
			// is made here.
			byte[] value = signer.sign(new Digest("SHA-256", hash).getEncoded());
			assertEquals(content.getEcCertificate(), signer.getCertificatePath()[0].getX509Certificate());
			// SHA256withECDSA hashes the raw document again, so the check passes only if the card
			// signed exactly the SHA-256 of "document".
			Signature verifier = Signature.getInstance("SHA256withECDSA");
			verifier.initVerify(content.getEcCertificate());
			verifier.update("document".getBytes());
			assertTrue(verifier.verify(value));
		} finally {
			// Released in finally, as with the decryptor.
			signer.dispose();
		}
	}

}
