/*
 * Identifies the card product behind a StandInReader and the applications and certificates it
 * offers. They are reached both through one connection and through detectors that scan the whole
 * card system. The card holder certificates are then checked to be kept with the card. Status
 * words are mapped through the generic and the nPA operating systems without a card. Every
 * connection opened here, including those the detectors return, is closed with SCARD_LEAVE_CARD.
 */
package de.obvara.security.smartcard.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.smartcard.app.common.GenericQSignApp;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.ApplicationTemplate;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.model.app.CardApplicationDetector;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.os.generic.GenericCardOperatingSystem;
import de.obvara.security.smartcard.os.npa.NPaCardOperatingSystem;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The card product of the stand-in card, its applications and certificates, and the
 * status word rules of the operating systems.
 */
class CardProductTest {

	/**
	 * Shared by the card tests, opened once in insertCard and closed in removeCard.
	 */
	private static StandInReader reader;

	/**
	 * Builds a response that holds only a status word: high byte first, then the low byte. For
	 * example, 0x63C2 becomes 63 C2, since the cast keeps the low 8 bits.
	 */
	private static ResponseAPDU response(int sw) {
		return new ResponseAPDU(new byte[] { (byte) (sw >> 8), (byte) sw });
	}

	@BeforeAll
	static void insertCard() throws Exception {
		reader = new StandInReader();
	}

	@AfterAll
	static void removeCard() throws Exception {
		// Stays null if the StandInReader constructor threw.
		if (reader != null) {
			reader.close();
		}
	}

	@Test
	void identifiesTheProductAndItsApplications() throws Exception {
		ICardConnection connection = reader.connect();
		ICardProduct product = CardProductTools.getCardProduct(connection);
		assertEquals("PKCS#15 card", product.getName());
		assertEquals("Generic ISO", product.getCardOperatingSystem().getName());
		// A second lookup on the same connection returns the same product instance.
		assertSame(product, CardProductTools.getCardProduct(connection));
		// the applications the card lists in EF.DIR and in its PKCS#15 application
		IFileSystemApplication fileSystem = product.createCardApplication(connection, IFileSystemApplication.class);
		// The first application template in EF.DIR must carry the PKCS#15 AID.
		ApplicationTemplate application = EFDir.create(fileSystem).getApplicationTemplates().next();
		assertEquals(Pkcs15Structure.PKCS15_AID, application.getApplicationIdentifier().asCardFile());
		// The certificate directory of the PKCS#15 application lists two objects, the RSA and the
		// EC certificate.
		assertEquals(2, Pkcs15Structure.getPkcs15(product, connection, Pkcs15Structure.PKCS15_AID, fileSystem)
				.getP15CertificateObjectDirectory().getObjects().size());
		connection.close(_PCSC.SCARD_LEAVE_CARD);

		// The detector scans the system and opens its own connections. Exactly one qualified
		// signature application is found.
		List<CardApplicationDetector.Result<IQSignApplication>> signers = new CardApplicationDetector<CardApplicationDetector.Result<IQSignApplication>, IQSignApplication>(
				IQSignApplication.class).detect(reader.getSystem());
		assertEquals(1, signers.size());
		assertInstanceOf(GenericQSignApp.class, signers.get(0).getApplication());
		// the decrypt application holds both keys: one result per certificate
		List<CardHolderCertificateDetector.Result<IDecryptApplication>> decryptors = new CardHolderCertificateDetector<CardHolderCertificateDetector.Result<IDecryptApplication>, IDecryptApplication>(
				IDecryptApplication.class).detect(reader.getSystem());
		List<X509Certificate> certificates = new ArrayList<>();
		for (CardHolderCertificateDetector.Result<IDecryptApplication> result : decryptors) {
			certificates.add(result.getCardHolderCertificate().getX509Certificate());
		}
		// One decryptor result per certificate, in the order RSA, then EC.
		assertEquals(List.of(reader.getCard().getContent().getRsaCertificate(), reader.getCard().getContent()
				.getEcCertificate()), certificates);
		// The detector results hold connections of their own, which are closed here.
		signers.get(0).getCardConnection().close(_PCSC.SCARD_LEAVE_CARD);
		decryptors.get(0).getCardConnection().close(_PCSC.SCARD_LEAVE_CARD);
	}

	@Test
	void readsTheCardHolderCertificatesOnce() throws Exception {
		ICardConnection connection = reader.connect();
		Collection<ICardHolderCertificate> certificates = CardApplicationTools.getCardHolderCertificates(
				connection.getCard(), IQSignApplication.class, connection);
		assertEquals(1, certificates.size());
		ICardHolderCertificate certificate = certificates.iterator().next();
		assertEquals(reader.getCard().getContent().getEcCertificate(), certificate.getX509Certificate());
		// The qualified signature key uses private key reference 2 and is protected by the user
		// PIN.
		assertEquals(2, certificate.getPrivateKeyInfo().getReference());
		assertEquals("User PIN", certificate.getPinInfo().getLabel());
		// kept with the card: no connection needed any more
		assertSame(certificates, CardApplicationTools.getCardHolderCertificates(connection.getCard(),
				IQSignApplication.class, null));
		connection.close(_PCSC.SCARD_LEAVE_CARD);
	}

	@Test
	void mapsStatusWordsByTheMostSpecificEntry() throws Exception {
		// checkResponse needs only the command and the response, so no card is used here.
		GenericCardOperatingSystem iso = new GenericCardOperatingSystem();
		RequestAPDU verify = new RequestAPDU(0x00, 0x20, 0x00, 0x01);
		RequestAPDU sign = new RequestAPDU(0x00, 0x2A, 0x9E, 0x9A);
		RequestAPDU read = new RequestAPDU(0x00, 0xB0, 0x00, 0x00);
		CardAuthenticationFailedException failed = assertThrows(CardAuthenticationFailedException.class,
				() -> iso.checkResponse(verify, response(0x63C2)));
		// From 0x63C2 the low nibble, 2, becomes the retries left.
		assertEquals(2, failed.getRetriesLeft());
		assertEquals("Wrong PIN; 2 tries left.", failed.getLocalizedMessage());
		// 6985 is an authentication failure for VERIFY only
		assertThrows(CardAuthenticationFailedException.class, () -> iso.checkResponse(verify, response(0x6985)));
		CardStatusCodeException other = assertThrows(CardStatusCodeException.class,
				() -> iso.checkResponse(sign, response(0x6985)));
		// For PSO (2A), 6985 gives the base CardStatusCodeException itself, not a subclass.
		assertEquals(CardStatusCodeException.class, other.getClass());
		assertThrows(CardFileNotFoundException.class, () -> iso.checkResponse(read, response(0x6A82)));
		// warnings of READ BINARY and success pass
		iso.checkResponse(read, response(0x6282));
		iso.checkResponse(sign, response(0x9000));
		// 9001 passes just as 9000 does.
		iso.checkResponse(sign, response(0x9001));
		assertThrows(CardStatusCodeException.class, () -> iso.checkResponse(sign, response(0x6282)));
		// the nPA tells terminated keys before the common rules
		CardStatusCodeException terminated = assertThrows(CardStatusCodeException.class,
				() -> new NPaCardOperatingSystem().checkResponse(sign, response(0x6982)));
		// The nPA maps 6982 to terminated keys, with the status word in parentheses in the
		// message.
		assertEquals("The keys of the card are terminated. (6982)", terminated.getMessage());
	}

}
