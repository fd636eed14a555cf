package de.obvara.security.smartcard.pcsc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.EnumCardTerminalState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.stubs.card.IsoCard;
import de.obvara.stubs.card.VirtualCard;

import java.util.concurrent.TimeUnit;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The card layer on the PC/SC service: pcscd with the virtual reader of vsmartcard-vpcd, into
 * which the stand-in card is put (it connects to vpcd at 127.0.0.1:35963). Skipped without a
 * PC/SC service or virtual reader.
 */
class PCSCCardSystemTest {

	/**
	 * The card in the reader, waiting up to 20 s for <code>present</code>.
	 */
	private static ICard awaitCard(ICardSystem system, ICardTerminal terminal, boolean present) throws CardException {
		long deadline = System.currentTimeMillis() + 20000;
		while ((terminal.getCard() != null) != present) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				throw new AssertionError("card " + (present ? "not inserted" : "not removed"));
			}
			system.waitForChange(Math.min(left, 1000));
		}
		return terminal.getCard();
	}

	/**
	 * The virtual reader vpcd offers on port 35963 (its first slot).
	 */
	private static ICardTerminal findVirtualReader(ICardSystem system) throws CardException {
		ICardTerminal found = null;
		for (ICardTerminal terminal : system.getCardTerminals()) {
			if (terminal.getName().startsWith("Virtual PCD")
					&& (found == null || terminal.getName().compareTo(found.getName()) < 0)) {
				found = terminal;
			}
		}
		return found;
	}

	private static PCSCCardSystem openCardSystem() {
		try {
			return new PCSCCardSystem();
		} catch (CardException e) {
			Assumptions.abort("no PC/SC service: " + e.getMessage());
			return null;
		}
	}

	@Test
	void transmitsToTheStandInCardInTheVirtualReader() throws Exception {
		PCSCCardSystem system = openCardSystem();
		VirtualCard virtualCard = null;
		try {
			ICardTerminal terminal = findVirtualReader(system);
			Assumptions.assumeTrue(terminal != null, "no vpcd reader");
			Assumptions.assumeTrue(terminal.getCard() == null, "the virtual reader holds another card");
			assertEquals(EnumCardTerminalState.EMPTY, terminal.getState());

			IsoCard isoCard = new IsoCard();
			virtualCard = new VirtualCard(isoCard, VirtualCard.DEFAULT_HOST, VirtualCard.DEFAULT_PORT);
			new Thread(virtualCard, "stand-in card").start();
			ICard card = awaitCard(system, terminal, true);
			assertEquals(EnumCardTerminalState.PRESENT, terminal.getState());
			assertArrayEquals(isoCard.getAtr(), card.getAtr().getBytes());
			assertArrayEquals(Hex.decode("8031C073C00140"), card.getAtr().getHistoricalBytes());

			ICardConnection connection = card.connectShared(_PCSC.SCARD_PROTOCOL_ANY, null).get(10, TimeUnit.SECONDS);
			assertEquals(_PCSC.SCARD_PROTOCOL_T1, connection.getProtocol());
			assertEquals(card, connection.getCard());
			// SELECT EF.ATR (child EF of the MF, no response data) and READ BINARY
			ResponseAPDU response = connection.transmit(new RequestAPDU(0x00, 0xA4, 0x02, 0x0C, Hex.decode("2F01"), false));
			assertEquals(0x9000, response.getSw());
			response = connection.transmit(new RequestAPDU(0x00, 0xB0, 0x00, 0x00, 0, false));
			assertEquals(0x9000, response.getSw());
			assertArrayEquals(Hex.decode("4703C001407F66080202080002020800"), response.getData());
			// VERIFY: a wrong PIN counts down, the right one resets the counter
			response = connection.transmit(new RequestAPDU(0x00, 0x20, 0x00, 0x01, "999999".getBytes(), false));
			assertEquals(0x63C2, response.getSw());
			response = connection.transmit(new RequestAPDU(0x00, 0x20, 0x00, 0x01, "123456".getBytes(), false));
			assertEquals(0x9000, response.getSw());

			// the card taken out: the connection fails with CardUnavailable, the reader is empty
			virtualCard.close();
			awaitCard(system, terminal, false);
			assertEquals(EnumCardTerminalState.EMPTY, terminal.getState());
			assertThrows(CardUnavailable.class, () -> connection.transmit(new RequestAPDU(0x00, 0xA4, 0x00, 0x0C)));
			connection.close(_PCSC.SCARD_LEAVE_CARD);
		} finally {
			if (virtualCard != null) {
				virtualCard.close();
			}
			system.dispose();
		}
	}
}
