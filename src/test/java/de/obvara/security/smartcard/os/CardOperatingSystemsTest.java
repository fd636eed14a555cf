/*
 * Checks three things against simulated cards and command builders. First, the PIN status read
 * through EGKTools before and after authentication. Second, how a CardOS multicard's PINs leave
 * the transport state. Third, the exact bytes each card operating system class builds for its
 * commands. The card tests connect through StandInReader, let CardProductTools detect the product
 * from the connection, and then ask that product for card applications by interface; each session
 * ends with a card reset. The command test needs no card and only compares uppercase hex APDUs.
 */
package de.obvara.security.smartcard.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.T1CardTransmitter;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateBinary;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.security.smartcard.os.acos.AcosCardOperatingSystem;
import de.obvara.security.smartcard.os.cardos.Cardos44CardOperatingSystem;
import de.obvara.security.smartcard.os.gematik.g1.EGKTools;
import de.obvara.security.smartcard.os.gematik.g2.CardOperatingSystem;
import de.obvara.security.smartcard.os.gematik.g2.GematikGetPinStatus;
import de.obvara.security.smartcard.os.generic.GenericCardOperatingSystem;
import de.obvara.security.smartcard.os.javacard.JavaCardCardOperatingSystem;
import de.obvara.security.smartcard.os.jcop.Jcop4CardOperatingSystem;
import de.obvara.security.smartcard.os.npa.NPaCardOperatingSystem;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.stubs.card.IsoCard;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.hex.HexTools;

import org.junit.jupiter.api.Test;

/**
 * The eGK PIN status on the stand-in card and the commands of the card operating systems;
 * the PIN states and the credential initialisation of a CardOS multicard.
 */
class CardOperatingSystemsTest {

	/**
	 * Wraps the characters of a PIN text in a Secret, the type the credential application setters
	 * take.
	 */
	private static Secret pin(String value) {
		return Secret.hide(value.toCharArray());
	}

	/**
	 * Renders a request as uppercase hex so expected APDUs compare as text; for example the bytes
	 * 00 E6 10 03 become 00E61003.
	 */
	private static String hex(RequestAPDU request) {
		return HexTools.bytesToHexString(request.getBytes()).toUpperCase();
	}

	@Test
	void readsThePinStatus() throws Exception {
		try (StandInReader reader = new StandInReader()) {
			ICardConnection connection = reader.connect();
			ICardProduct product = CardProductTools.getCardProduct(connection);
			IPinInfo pinInfo = product.getCardInfo().lookupPinInfo("PIN");
			IFileSystemApplication fileSystem = product.createCardApplication(connection,
					IFileSystemApplication.class);
			T1CardTransmitter transmitter = new T1CardTransmitter(connection);
			// The same query gives 0x63C3 before authentication and 0x9000 after it, so the status
			// word shows whether authenticate has verified the PIN.
			assertEquals(0x63C3, EGKTools.getPinState(fileSystem, transmitter, pinInfo).getSw());
			IAuthenticateApplication authenticate = product.createCardApplication(connection,
					IAuthenticateApplication.class);
			authenticate.setAuthenticationPin(Secret.hide("123456".toCharArray()));
			authenticate.authenticate();
			assertEquals(0x9000, EGKTools.getPinState(fileSystem, transmitter, pinInfo).getSw());
			// Disconnects with a card reset, so the next connection starts from the card's reset
			// state.
			connection.close(_PCSC.SCARD_RESET_CARD);
		}
	}

	@Test
	void initializesTheTransportPinsOfACardOsMulticard() throws Exception {
		// The same IsoCard object feeds both readers below, so what the first session writes onto
		// it is still there when it is inserted again.
		IsoCard card = IsoCard.cardOs();
		String[] newPins = { "111111", "222222" };
		try (StandInReader reader = new StandInReader(card)) {
			ICardConnection connection = reader.connect();
			ICardProduct product = CardProductTools.getCardProduct(connection);
			assertEquals("CardOS multicard", product.getName());
			AbstractPinStateApp states = product.createCardApplication(connection, AbstractPinStateApp.class);
			for (IPinInfo pinInfo : states.getSupportedPinInfos()) {
				// Every PIN the state application supports must start in the transport state
				// before initialisation.
				assertEquals("transport", states.getPinState(pinInfo).getId());
			}
			AbstractInitializeCredentialApp initialize = product.createCardApplication(connection,
					AbstractInitializeCredentialApp.class);
			// The new PINs are given in a fixed order, and the second session relies on that order
			// when it verifies them by position.
			initialize.setNewPins(new Secret[] { pin(newPins[0]), pin(newPins[1]) });
			initialize.setTransportPin(pin("54321"));
			// A wrong transport PIN makes initialisation fail with
			// CardAuthenticationFailedException reporting 2 retries left.
			assertEquals(2, assertThrows(CardAuthenticationFailedException.class, initialize::initializeCredential)
					.getRetriesLeft());
			initialize.setTransportPin(pin(IsoCard.TRANSPORT_PIN));
			// With IsoCard.TRANSPORT_PIN the call completes, and the second session shows that
			// both new PINs took effect.
			initialize.initializeCredential();
			connection.close(_PCSC.SCARD_RESET_CARD);
		}
		// inserted again: the transport state is over, the new PINs verify
		try (StandInReader reader = new StandInReader(card)) {
			ICardConnection connection = reader.connect();
			ICardProduct product = CardProductTools.getCardProduct(connection);
			AbstractPinStateApp states = product.createCardApplication(connection, AbstractPinStateApp.class);
			ICmdVerify verify = product.getCardOperatingSystem().getCommand(ICmdVerify.class);
			T1CardTransmitter transmitter = new T1CardTransmitter(connection);
			// i walks newPins in step with the supported PIN infos: the first PIN info is verified
			// with the first new PIN, the second with the second.
			int i = 0;
			for (IPinInfo pinInfo : states.getSupportedPinInfos()) {
				// After initialisation the state application reports unknown instead of transport
				// for each PIN.
				assertEquals("unknown", states.getPinState(pinInfo).getId());
				// The PIN's directory is selected first, since the VERIFY below names the PIN by
				// its reference within that directory.
				states.selectDf(pinInfo.getDirectory(), false);
				// The PIN codec turns the characters into the bytes VERIFY sends; 0x9000 shows the
				// new PIN was accepted.
				assertEquals(0x9000, transmitter.transmit(verify.create(pinInfo.getReference(), pinInfo.getPinCodec()
						.encode(newPins[i++].toCharArray()))).getSw());
			}
			connection.close(_PCSC.SCARD_RESET_CARD);
		}
	}

	@Test
	void buildTheirCommands() throws Exception {
		NPaCardOperatingSystem npa = new NPaCardOperatingSystem();
		// createTerminatePin(3) puts the argument 3 into the last header byte, giving 00 E6 10 03
		// with no data field.
		assertEquals("00E61003", hex(npa.getCommand(ICmdTerminate.class).createTerminatePin(3)));
		// A key is terminated with a data field: Lc 05 counts the five bytes B6 03 84 01 A3, where
		// the key reference travels in a tag 84 object wrapped in a B6 object of length 3.
		assertEquals("00E6210005B6038401A3", hex(npa.getCommand(ICmdTerminate.class).createTerminateKey(0x1A3)));
		// The ACOS internal authenticate carries AA BB behind Lc 02, and a trailing 00 follows the
		// data.
		assertEquals("0088100002AABB00", hex(new AcosCardOperatingSystem().getCommand(
				ICmdInternalAuthenticate.class).create(new byte[] { (byte) 0xAA, (byte) 0xBB }, 0)));
		// JCOP reads with the offset in a data object
		assertEquals("00B1001E045402001000", hex(new Jcop4CardOperatingSystem().getCommand(ICmdReadBinary.class)
				.create(new CardFileId(new byte[] { 0x1E }), 0x10, 0)));
		// an update of EF 3 by its short identifier names it in P1
		assertEquals("00D6830502AABB", hex(new GenericCardOperatingSystem().getCommand(ICmdUpdateBinary.class)
				.create(new CardFileId(new byte[] { 0x03 }), 5, new byte[] { (byte) 0xAA, (byte) 0xBB })));
		// CardOS sets the environment without the CRT bit
		assertEquals("002201B603840102", hex(new Cardos44CardOperatingSystem().getCommand(
				ICmdManageSecurityEnvironment.class).createSetComponentKey(0xB6, new byte[] { 0x02 })));
		// The GematikGetPinStatus command uses class byte 80 and places the argument 1 in P2, with
		// no data: 80 20 00 01.
		assertEquals("80200001", hex(new CardOperatingSystem().getCommand(GematikGetPinStatus.class).create(1)));
		// selection of a child EF: by P1 02, or by P1 00 without response on Java Card
		CardFileId ef = new CardFileId(new byte[] { 0x2F, 0x00 });
		assertEquals("00A4020C022F00", hex(new CardOperatingSystem().getCommand(ICmdSelect.class)
				.createSelectChildEf(ef, 0x0C)));
		// The Java Card variant gets 12, the same value as 0x0C above, so only P1 differs between
		// the two expected strings.
		assertEquals("00A4000C022F00", hex(new JavaCardCardOperatingSystem().getCommand(ICmdSelect.class)
				.createSelectChildEf(ef, 12)));
	}

}
