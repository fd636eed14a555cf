/*
 * Runs PACE with the CAN against the card behind a shared StandInReader. The reader is opened once
 * for the class and closed after all tests. Each card test opens its own connection and builds a
 * PaceApplication through createPace. It then establishes the channel and reads EF.ATR again under
 * secure messaging, or it shows that a wrong CAN fails. One test needs no card: it overrides
 * readBinary to hand the protocol selection a prepared EF.CardAccess.
 */
package de.obvara.tr3110.pace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.EFAtr;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.stubs.card.PaceCard;
import de.obvara.tools.crypto.Secret;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.SecurityInfos;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PACE with the CAN on the stand-in card: EF.CardAccess, the native PACE the terminal
 * product leaves to the program, then secure messaging.
 */
class PaceApplicationTest {

	/**
	 * Shared by all tests. Each test closes only its own connection.
	 */
	private static StandInReader reader;

	@BeforeAll
	static void insertCard() throws Exception {
		reader = new StandInReader();
	}

	@AfterAll
	static void removeCard() throws Exception {
		// The check is skipped when the constructor in insertCard threw and left the field null.
		if (reader != null) {
			reader.close();
		}
	}

	/**
	 * Product and connection are both set before initialize is called.
	 */
	private static PaceApplication createPace(ICardConnection connection, ICardProduct product) throws Exception {
		PaceApplication pace = new PaceApplication();
		pace.setCardProduct(product);
		pace.setCardConnection(connection);
		pace.initialize();
		return pace;
	}

	@Test
	void establishesTheChannelAndReadsInSecureMessaging() throws Exception {
		ICardConnection connection = reader.connect();
		ICardProduct product = CardProductTools.getCardProduct(connection);
		IFileSystemApplication files = product.createCardApplication(connection, IFileSystemApplication.class);
		// Read in plain before PACE, to compare with the read made under secure messaging.
		byte[] plain = files.readBinary(EFAtr.FILE_PATH);
		PaceApplication pace = createPace(connection, product);
		IPinInfo can = product.getCardInfo().lookupPinInfo("PIN.CAN");
		assertTrue(pace.isNative());
		assertTrue(pace.supportsPace());

		// The CAN is wrapped with Secret.hide. The third argument is passed as null.
		PaceOutputEstablishChannel output = pace.establishPaceChannel(new PaceInputEstablishChannel(can,
				Secret.hide(PaceCard.CAN.toCharArray()), null));

		// The cast fails unless the first security info of the returned EF.CardAccess is a
		// PACEInfo.
		PACEInfo info = (PACEInfo) SecurityInfos.FACTORY.create(ASN1Tools.create(output.getEfCardAccess()))
				.getSecurityInfos().get(0);
		assertEquals(13, info.getParameterId());
		// ID_ICC is expected to be 32 bytes long.
		assertEquals(32, output.getIdIcc().length);
		assertTrue(pace.isPaceEstablished(can, null));
		// read again, now through secure messaging
		assertArrayEquals(plain, files.readBinary(EFAtr.FILE_PATH));
		// After the channel is torn down, isPaceEstablished must report false.
		pace.destroyPaceChannel();
		assertFalse(pace.isPaceEstablished(can, null));
		connection.close(0);
	}

	@Test
	void choosesAnAesProtocolListedAfterTripleDes() throws Exception {
		// Both sequences have equal length and differ only in the last OID byte, 01 against 02.
		// DER sorting therefore keeps the first protocol ahead in the encoding.
		byte[] cardAccess = new DERSet(new ASN1Encodable[] { info("0.4.0.127.0.7.2.2.4.2.1"),
				info("0.4.0.127.0.7.2.2.4.2.2") }).getEncoded();
		// No card or connection is set. getPaceInfo reads EF.CardAccess only through this
		// readBinary override.
		NativePaceApplication pace = new NativePaceApplication() {
			@Override
			public byte[] readBinary(CardFileSelector selector) {
				return cardAccess;
			}
		};
		// Child 0 of the chosen PACEInfo is its protocol OID.
		assertEquals("0.4.0.127.0.7.2.2.4.2.2",
				pace.getPaceInfo().getValueHolder().getChild(0).toDERObjectIdentifier().getId());
	}

	/**
	 * A PACEInfo of version 2 with the standardized domain parameters 13.
	 */
	private static DERSequence info(String protocol) {
		return new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier(protocol), new ASN1Integer(2),
				new ASN1Integer(13) });
	}

	@Test
	void rejectsAWrongCan() throws Exception {
		ICardConnection connection = reader.connect();
		ICardProduct product = CardProductTools.getCardProduct(connection);
		PaceApplication pace = createPace(connection, product);
		IPinInfo can = product.getCardInfo().lookupPinInfo("PIN.CAN");
		// Any CAN other than PaceCard.CAN must make establishPaceChannel throw.
		assertThrows(CardAuthenticationFailedException.class, () -> pace.establishPaceChannel(
				new PaceInputEstablishChannel(can, Secret.hide("000000".toCharArray()), null)));
		// A failed attempt must leave no channel behind.
		assertFalse(pace.isPaceEstablished(can, null));
		connection.close(0);
	}
}
