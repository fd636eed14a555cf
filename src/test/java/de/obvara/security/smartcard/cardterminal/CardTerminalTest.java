/*
 * Checks how the terminal product of a reader is detected and how PIN entry behaves without a PIN
 * pad, then builds PIN pad structures without any reader. The first test registers five products,
 * one of them configured from an XML bean. It connects through a StandInReader and expects that
 * configured product, no PIN pad features, and PIN entry through the password provider. The
 * products are unregistered in a finally block, so the global registry is left as it was. The
 * second test compares the modify structures of the standard product and the Kobil product.
 */
package de.obvara.security.smartcard.cardterminal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.infoset.ElementFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The reader of the stand-in card: its product, state, features and the missing PIN pad,
 * and the PIN pad structures of the terminal products.
 */
class CardTerminalTest {

	@Test
	void readsTheReaderThatHasNoPinPad() throws Exception {
		GenericCardTerminalProduct virtual = new GenericCardTerminalProduct();
		// The pattern must match the name of the StandInReader's terminal, or the assertSame on
		// the detected product fails.
		virtual.configure(ElementFactory.get().parse(new ByteArrayInputStream(
				"<bean id=\"virtual\" name=\"Virtual PCD\" vendor=\"vsmartcard\" pattern=\"Virtual PCD.*\"/>"
						.getBytes(StandardCharsets.UTF_8))).getRootElement());
		for (CommonCardTerminalProduct product : new CommonCardTerminalProduct[] { new Kobil(), new Omnikey(),
				new SmartboardXX44(), virtual, new StandardCardTerminalProduct() }) {
			CardTerminalProductRegistry.get().registerCardTerminalProduct(product);
		}
		try (StandInReader reader = new StandInReader()) {
			ICardConnection connection = reader.connect();
			ICardTerminalProduct product = CardTerminalTools.getCardTerminalProduct(connection);
			assertSame(virtual, product);
			CardTerminalState state = product.createCardApplication(connection, ICardTerminalStateApplication.class)
					.getCardTerminalState();
			assertFalse(state.isFailed());
			assertEquals(reader.getTerminal().getName(), state.getName());
			FeatureList features = product.createCardApplication(connection, IFeatureListApplication.class)
					.getFeatureList();
			// A control code of 0 means the reader offers no direct or start PIN verification.
			assertEquals(0, features.getVerifyPinDirect());
			assertEquals(0, features.getVerifyPinStart());
			assertFalse(product.createCardApplication(connection, IPinEntryApplication.class).supportsPinVerify(
					new PinCodecAscii(0xFF, 6, 8)));

			// no PIN pad: the PIN is asked for, or refused if it must be entered on a PIN pad
			IAuthenticateApplication authenticate = CardProductTools.getCardProduct(connection)
					.createCardApplication(connection, IAuthenticateApplication.class);
			AtomicInteger asked = new AtomicInteger();
			authenticate.setPasswordProvider(() -> {
				asked.incrementAndGet();
				return Secret.hide("123456".toCharArray());
			});
			authenticate.setEnforceSPE(true);
			// With SPE enforced and no PIN pad, authentication is refused before the provider is
			// asked. The count of 1 at the end shows this.
			assertThrows(SpeRequiredException.class, authenticate::authenticate);
			authenticate.setEnforceSPE(false);
			// Without enforcement, the PIN comes from the provider instead.
			authenticate.authenticate();
			assertEquals(1, asked.get());
			connection.close(_PCSC.SCARD_RESET_CARD);
		} finally {
			// These are the bean ids to remove: the class name for the products built with their
			// default constructor, and the configured id "virtual" for the bean product.
			for (String id : new String[] { Kobil.class.getName(), Omnikey.class.getName(),
					SmartboardXX44.class.getName(), "virtual", StandardCardTerminalProduct.class.getName() }) {
				BeanContainer.get().unregisterBean(id);
			}
		}
	}

	@Test
	void buildsThePinPadStructuresFromTheCodec() {
		// CHANGE REFERENCE DATA with 16 data bytes: two 8-byte format 2 blocks, the old PIN at
		// offset 0 and the new one at offset 8.
		RequestAPDU change = new RequestAPDU(0x00, 0x24, 0x00, 0x01, new byte[16], false);
		IPinCodec format2 = new PinCodecFormat2(0xFF, 4, 12);
		// The first two bytes of the structure are the timeouts, 30 and 15.
		byte[] standard = new StandardCardTerminalProduct().createPINModifyStructure(change, format2, true, 30, 15)
				.getBytes();
		// timeouts, format (bytes, position 1, BCD), block (4 bit length, 7 bytes), length
		// position 4, offsets old and new, 4..12 digits, confirm and enter the old PIN
		assertArrayEquals(new byte[] { 30, 15, (byte) 0x89, 0x47, 0x04, 0, 8, 12, 4, 3 }, Arrays.copyOf(standard,
				10));
		byte[] kobil = new Kobil().createPINModifyStructure(change, format2, true, 30, 15).getBytes();
		// Kobil puts the old and new PIN offsets one higher than the standard product's 0 and 8.
		assertArrayEquals(new byte[] { 1, 9 }, Arrays.copyOfRange(kobil, 5, 7));
		// BCD PINs are not changed on a PIN pad
		assertFalse(new Kobil().supportsPinModify(new PinCodecBcd(0xFF, 4, 8)));
		assertFalse(new StandardCardTerminalProduct().supportsPinModify(new PinCodecBcd(0xFF, 4, 8)));
	}

}
