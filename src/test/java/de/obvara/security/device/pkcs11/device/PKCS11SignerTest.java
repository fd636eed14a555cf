/*
 * Signs with the key of the SoftHsmToken device in a fixed @Order: through a device ISigner, a CMS
 * document session and the JCA provider, with PIN and signer-identifier checks along the way.
 * Every successful signature adds one to the static signatures counter. The last test signs until
 * the counter reaches 10 and expects the next signature to be refused. The order matters because
 * the counter and the token's login state carry over between tests.
 */
package de.obvara.security.device.pkcs11.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.security.document.signing.CMSDocumentSignerSession;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.ssl.DeviceKeyManager;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.device.pkcs11.common.PKCS11Tools;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.jca.device.DeviceBasedProvider;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.Digest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signing with the key of a PKCS#11 token (SoftHSM). All signatures of the common devices draw
 * from one default allowance of 10 per minute; the tests count theirs, and the last one uses up
 * the rest.
 */
@TestMethodOrder(OrderAnnotation.class)
class PKCS11SignerTest {

	private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

	/**
	 * The signatures made so far.
	 */
	private static int signatures;

	private static ISigner createSigner(IArgs args) throws Exception {
		// Every signer is a new application on the same device, so they share its login state.
		return SoftHsmToken.getDevice().createApplication(ISigner.class.getName(), args);
	}

	private static byte[] digestInfo() throws Exception {
		return new Digest("SHA-256", MessageDigest.getInstance("SHA-256").digest(DATA)).getEncoded();
	}

	private static void setPin(String pin) throws Exception {
		// The PIN is stored under the storage id of the token's slot; null removes it, so the next
		// login finds no PIN and is cancelled.
		SecurityEnvironment.get().setSecret(PKCS11Tools.createUserPinStorageId(SoftHsmToken.getDevice().getSlot()),
				pin == null ? null : Secret.hide(pin.toCharArray()), false);
	}

	private static boolean verifies(byte[] signature) throws Exception {
		// The device signer returns a plain signature, not CMS, so it is checked as SHA256withRSA
		// over DATA.
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(SoftHsmToken.getCertificate());
		verifier.update(DATA);
		return verifier.verify(signature);
	}

	@Test
	@Order(1)
	void digestSignedThroughTheDeviceSignerVerifies() throws Exception {
		ISigner signer = createSigner(Args.create());
		try {
			byte[] signature = signer.sign(digestInfo());
			// The counter is raised only after sign returns, so a failed attempt is not counted.
			signatures++;
			assertTrue(verifies(signature));
			assertEquals(SoftHsmToken.getCertificate(), signer.getCertificatePath()[0].getX509Certificate());
		} finally {
			signer.dispose();
		}
	}

	@Test
	@Order(2)
	void documentSignedInASessionGetsADetachedCmsBesideIt(@TempDir Path dir) throws Exception {
		File file = dir.resolve("document.txt").toFile();
		Files.write(file.toPath(), DATA);
		IDocument document = DocumentTools.createFromLocator("com.cabaret.document.unknown.UnknownDocumentType",
				new FileLocator(file), Args.create());
		// The session signs with this signer; stop in finally ends the session even if sign fails.
		CMSDocumentSignerSession session = new CMSDocumentSignerSession(createSigner(Args.create()));
		ISignatureContainer container;
		try {
			container = session.sign(document);
			signatures++;
		} finally {
			session.stop();
		}

		assertTrue(container.isDetached());
		File signatureFile = new File(container.getLocator().getFullName());
		// The detached signature lies beside the document, named after it with ".p7s" appended.
		assertEquals(new File(file.getPath() + ".p7s"), signatureFile);
		CMSSignedData signedData = new CMSSignedData(new CMSProcessableFile(file), Files.readAllBytes(signatureFile.toPath()));
		SignerInformation signerInfo = signedData.getSignerInfos().getSigners().iterator().next();
		assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(SoftHsmToken.getCertificate())));
	}

	@Test
	@Order(3)
	void wrongPinFailsTheAuthenticationAndRestrictionsAskForThePinAgain() throws Exception {
		// Logging out forces the next signature to log in again with the stored PIN.
		SoftHsmToken.getDevice().logout();
		setPin("9999");
		ISigner wrong = createSigner(Args.create());
		assertThrows(AuthenticationFailed.class, () -> wrong.sign(digestInfo()));
		wrong.dispose();

		setPin(SoftHsmToken.PIN);
		ISigner signer = createSigner(Args.create());
		// A restriction count of 1 allows one signature per login, so the second sign needs a new
		// login.
		signer.setRestrictionCount(1);
		try {
			signer.sign(digestInfo());
			signatures++;
			// a second signature needs a new login, and no PIN is at hand now
			setPin(null);
			assertThrows(AuthenticationCanceled.class, () -> signer.sign(digestInfo()));
		} finally {
			signer.dispose();
			// The correct PIN is restored for the later tests.
			setPin(SoftHsmToken.PIN);
		}
	}

	@Test
	@Order(4)
	void signerIdentifierSelectsTheKey() throws Exception {
		IArgs args = Args.create();
		args.put("signerIdentifier", CertificateTools.getUniqueIdentifier(CertificateTools.wrapJDKCert(SoftHsmToken.getCertificate())));
		ISigner signer = createSigner(args);
		signer.authenticate();
		assertEquals(SoftHsmToken.getCertificate(), signer.getCertificatePath()[0].getX509Certificate());
		signer.dispose();

		IArgs other = Args.create();
		// No key on the token matches, so authenticate fails and no certificate path is set.
		other.put("signerIdentifier", "CN=Nobody#1");
		ISigner none = createSigner(other);
		assertThrows(SecurityApplicationException.class, none::authenticate);
		assertNull(none.getCertificatePath());
		none.dispose();
	}

	@Test
	@Order(5)
	void deviceKeySignsThroughTheJcaProvider() throws Exception {
		// Adds the provider only when it is not already registered.
		if (Security.getProvider("DeviceBased") == null) {
			Security.addProvider(new DeviceBasedProvider());
		}
		DeviceKeyManager keyManager = DeviceKeyManager.create(SoftHsmToken.getDevice());
		String alias = keyManager.chooseClientAlias(new String[] { "RSA" }, null, null);
		PrivateKey key = keyManager.getPrivateKey(alias);
		assertArrayEquals(new X509Certificate[] { SoftHsmToken.getCertificate() }, keyManager.getCertificateChain(alias));

		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		// The key is used through the provider's Signature, so the value verifies with the token's
		// certificate.
		signature.update(DATA);
		byte[] value = signature.sign();
		signatures++;
		assertTrue(verifies(value));

		// Once RSA is marked unsupported, no alias is chosen for RSA.
		keyManager.addUnsupportedKeyType("RSA");
		assertNull(keyManager.chooseClientAlias(new String[] { "RSA" }, null, null));
	}

	@Test
	@Order(6)
	void defaultAllowanceRefusesTheSignaturePastItsLimit() throws Exception {
		ISigner signer = createSigner(Args.create());
		try {
			// The loop fills the allowance of 10: after tests 1, 2, 3 and 5 the counter starts at
			// 4 and 6 more are signed; run alone, it starts at 0 and 10 are signed.
			for (; signatures < 10; signatures++) {
				signer.sign(digestInfo());
			}
			// The eleventh signature within the minute must be refused.
			assertThrows(LicenseException.class, () -> signer.sign(digestInfo()));
		} finally {
			signer.dispose();
		}
	}

}
