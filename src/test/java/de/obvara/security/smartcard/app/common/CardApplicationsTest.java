/*
 * Runs the card applications of the card behind one shared StandInReader through its card product,
 * and checks their results with the JCA against the certificates and keys that the card content
 * exposes. The tests cover RSA and EC signatures, RSA decryption and ECDH, PIN retries, change,
 * blocking, PUK reset and transport PIN replacement, PIN state labels, device authentication and
 * certificate order. The reader is opened once for the class. Each test gets its own connection,
 * which is closed with a card reset. The PIN test ends with the user PIN back at 123456, the value
 * the other tests set.
 */
package de.obvara.security.smartcard.app.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinTools;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.stubs.card.CardContent;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.Digest;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The applications of the stand-in card: sign and authenticate, decrypt, the PINs, device
 * authentication and certificate extraction.
 */
class CardApplicationsTest {

	/**
	 * The bytes that are signed and encrypted. Both the card side and the JCA verifier see these
	 * same bytes, so the default charset of getBytes does not change any result.
	 */
	private static final byte[] DATA = "data to sign".getBytes();

	/**
	 * Shared by every test. It is opened in insertCard and closed in removeCard, so all tests talk
	 * to the same card.
	 */
	private static StandInReader reader;

	/**
	 * Wraps a PIN string in a Secret, the form the applications accept for PINs.
	 */
	private static Secret pin(String value) {
		return Secret.hide(value.toCharArray());
	}

	@BeforeAll
	static void insertCard() throws Exception {
		reader = new StandInReader();
	}

	@AfterAll
	static void removeCard() throws Exception {
		// Stays null if the StandInReader constructor threw in insertCard, and then there is
		// nothing to close.
		if (reader != null) {
			reader.close();
		}
	}

	/**
	 * A new connection for each test, opened in connect and closed in disconnect.
	 */
	private ICardConnection connection;

	/**
	 * The certificates and keys of the inserted card, used to verify the card's answers in
	 * software.
	 */
	private CardContent content;

	/**
	 * Looks up the card product for the current connection and asks it for an application of the
	 * given interface. All applications of one test share that connection, so state set through
	 * one, such as the chosen key, is seen by the others.
	 */
	private <T extends ICardApplication> T create(Class<T> type) throws Exception {
		return CardProductTools.getCardProduct(connection).createCardApplication(connection, type);
	}

	@BeforeEach
	void connect() throws Exception {
		connection = reader.connect();
		content = reader.getCard().getContent();
	}

	@AfterEach
	void disconnect() throws Exception {
		// Resetting the card on close drops verified PINs and chosen keys, so no test starts with
		// the state of the previous one.
		connection.close(_PCSC.SCARD_RESET_CARD);
	}

	@Test
	void signsAndAuthenticates() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(DATA);
		IAuthenticateApplication authenticate = create(IAuthenticateApplication.class);
		authenticate.setAuthenticationPin(pin("123456"));
		Signature rsa = Signature.getInstance("SHA256withRSA");
		rsa.initVerify(content.getRsaCertificate());
		rsa.update(DATA);
		// The JCA verifier hashes DATA itself. The signature therefore has to cover the encoded
		// form of the same SHA-256 hash that is passed to the authentication key.
		assertTrue(rsa.verify(authenticate.sign(new Digest("SHA-256", hash).getEncoded())));

		IQSignApplication qsign = create(IQSignApplication.class);
		qsign.setAuthenticationPin(pin("123456"));
		Signature ecdsa = Signature.getInstance("SHA256withECDSA");
		ecdsa.initVerify(content.getEcCertificate());
		ecdsa.update(DATA);
		// The qualified signature key gets the bare hash, and its answer must be in the encoding
		// that SHA256withECDSA verification accepts.
		assertTrue(ecdsa.verify(qsign.sign(hash)));
	}

	@Test
	void asksForThePinOfEachQualifiedSignature() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(DATA);
		// An atomic counter, so the provider lambda can count how often a PIN is requested.
		AtomicInteger asked = new AtomicInteger();
		IQSignApplication qsign = create(IQSignApplication.class);
		// A provider is set instead of a fixed PIN, so each PIN request becomes visible in the
		// count.
		qsign.setPasswordProvider(() -> {
			asked.incrementAndGet();
			return pin("123456");
		});
		qsign.sign(hash);
		qsign.sign(hash);
		// Two qualified signatures lead to two PIN requests, so the PIN is not kept for a second
		// signature.
		assertEquals(2, asked.get());
		// no restriction for the authentication key
		IAuthenticateApplication authenticate = create(IAuthenticateApplication.class);
		authenticate.reset();
		authenticate.sign(hash);
		authenticate.sign(hash);
		// Two more signatures raise the count by one only. The authentication key is asked for its
		// PIN once and then stays usable.
		assertEquals(3, asked.get());
	}

	@Test
	void decryptsWithBothKeys() throws Exception {
		IDecryptApplication decrypt = create(IDecryptApplication.class);
		decrypt.setAuthenticationPin(pin("123456"));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, content.getRsaCertificate().getPublicKey());
		// A round trip: encrypting with the public key of the RSA certificate and decrypting on
		// the card must give back DATA.
		assertArrayEquals(DATA, decrypt.decrypt(cipher.doFinal(DATA)));

		// EC: the shared secret with the public key of the other party
		List<ICardHolderCertificate> certificates = new ArrayList<>(decrypt.getSupportedCardHolderCertificates());
		// The second card holder certificate is the EC one. Its public key is that of
		// content.getEcCertificate, as the agreement below relies on.
		decrypt.setCardHolderCertificate(certificates.get(1));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		// The other party's key must be on the same curve as the card's EC key, or doPhase rejects
		// the card's public key.
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair other = generator.generateKeyPair();
		KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
		agreement.init(other.getPrivate());
		agreement.doPhase(content.getEcCertificate().getPublicKey(), true);
		// For the EC key, decrypt takes the encoded public key of the other party and returns the
		// ECDH secret. Because ECDH gives both sides the same value, a software agreement from the
		// other side must produce the same bytes.
		assertArrayEquals(agreement.generateSecret(), decrypt.decrypt(other.getPublic().getEncoded()));
	}

	@Test
	void verifiesChangesAndResetsThePin() throws Exception {
		IAuthenticateApplication authenticate = create(IAuthenticateApplication.class);
		authenticate.setAuthenticationPin(pin("999999"));
		CardAuthenticationFailedException failed = assertThrows(CardAuthenticationFailedException.class,
				authenticate::authenticate);
		// The first wrong PIN leaves 2 retries, so the counter starts at 3.
		assertEquals(2, failed.getRetriesLeft());

		AbstractChangeCredentialApp change = create(AbstractChangeCredentialApp.class);
		// The first supported PIN info is the user PIN, which is changed with its old value.
		IPinInfo pinInfo = change.getSupportedPinInfos().get(0);
		change.changeCredential(pinInfo, pin("123456"), pin("654321"));
		authenticate.reset();
		authenticate.setAuthenticationPin(pin("654321"));
		// Succeeds with the new PIN. The retry counter is then full again, as the next block
		// shows.
		authenticate.authenticate();

		// blocked after three wrong PINs, unblocked with the PUK
		authenticate.reset();
		authenticate.setAuthenticationPin(pin("123456"));
		// A wrong PIN counts down from 3 again: 2, then 1, then blocked on the third try.
		assertEquals(2, assertThrows(CardAuthenticationFailedException.class, authenticate::authenticate)
				.getRetriesLeft());
		assertEquals(1, assertThrows(CardAuthenticationFailedException.class, authenticate::authenticate)
				.getRetriesLeft());
		failed = assertThrows(CardAuthenticationFailedException.class, authenticate::authenticate);
		assertTrue(failed.isPINBlocked());
		assertEquals("The PIN is blocked.", failed.getLocalizedMessage());
		// The PUK 12345678 unblocks the PIN and sets 112233, which the next step uses as the
		// transport PIN.
		change.resetCredential(pinInfo, pin("12345678"), pin("112233"));

		// the transport PIN replaced by the card holder's PIN
		AbstractInitializeCredentialApp initialize = create(AbstractInitializeCredentialApp.class);
		initialize.setTransportPin(pin("112233"));
		initialize.setNewPins(new Secret[] { pin("123456") });
		// Replaces the transport PIN 112233 with 123456, the PIN the other tests expect.
		initialize.initializeCredential();
		authenticate.reset();
		// No new PIN is set here. The authentication uses 123456, the value set before the
		// blocking attempts, which is valid again.
		authenticate.authenticate();
	}

	@Test
	void tellsThePinStates() throws Exception {
		AbstractPinStateApp states = create(AbstractPinStateApp.class);
		IPinInfo pinInfo = states.getSupportedPinInfos().get(0);
		IPinInfo pukInfo = pinInfo.getResettingPinInfo();
		// This card does not report its PIN states, so both states come back as unknown.
		PinState pinState = states.getPinState(pinInfo);
		PinState pukState = states.getPinState(pukInfo);
		// The user PIN can be reset by its resetting PIN info, the PUK, but the PUK itself cannot
		// be reset.
		assertTrue(pinState.isResettable());
		assertEquals(false, pukState.isResettable());
		// With an unknown state, the label names the PIN and its resetter, PUK, instead of a retry
		// count.
		assertEquals("The state of User PIN is unknown; it can be reset with PUK.",
				PinTools.getPinStateLabel(pinInfo, pinState, pukInfo, pukState));
		assertEquals("Retries unknown", PinTools.getPinRetriesLabel(pinInfo, pinState));
	}

	@Test
	void authenticatesCardAndTerminal() throws Exception {
		GenericDeviceAuthenticationApp device = create(GenericDeviceAuthenticationApp.class);
		// Each challenge is 16 bytes. The terminal signs it, and the card checks that signature in
		// externalAuthenticate.
		byte[] challenge = device.getChallenge(16);
		assertEquals(16, challenge.length);
		Signature terminal = Signature.getInstance("SHA256withECDSA");
		// The terminal's private key comes from the card content, so the card knows the matching
		// public key.
		terminal.initSign(content.getTerminalKey().getPrivate());
		terminal.update(challenge);
		device.externalAuthenticate(terminal.sign());
		// A fresh challenge is fetched first, so the 64 zero bytes are checked as a signature over
		// that challenge.
		device.getChallenge(16);
		assertThrows(CardAuthenticationFailedException.class, () -> device.externalAuthenticate(new byte[64]));

		// the card signs with the authentication key the authentication application has set
		IAuthenticateApplication authenticate = create(IAuthenticateApplication.class);
		authenticate.setAuthenticationPin(pin("123456"));
		// Signing with the authentication key chooses that key for the internal authentication
		// that follows.
		authenticate.sign(new Digest("SHA-256", MessageDigest.getInstance("SHA-256").digest(DATA)).getEncoded());
		// 256 is the answer length requested for the signed challenge.
		byte[] signature = device.internalAuthenticate(challenge, 256);
		// NONEwithRSA verifies the PKCS#1 padding over the raw challenge without hashing it, since
		// the card signs the challenge as it is.
		Signature rsa = Signature.getInstance("NONEwithRSA");
		rsa.initVerify(content.getRsaCertificate());
		rsa.update(challenge);
		assertTrue(rsa.verify(signature));

		List<ICardPublicKeyCertificate> certificates = create(IExtractCertificateApplication.class)
				.getPublicKeyCertificates();
		// The extracted certificates come in a fixed order: RSA first, then EC.
		assertEquals(content.getRsaCertificate(), certificates.get(0).getX509Certificate());
		assertEquals(content.getEcCertificate(), certificates.get(1).getX509Certificate());
	}

}
