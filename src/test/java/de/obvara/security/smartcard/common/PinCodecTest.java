package de.obvara.security.smartcard.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.smartcard.model.IPinInfo;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

/**
 * The PIN codings sent to cards, and the PIN state texts.
 */
class PinCodecTest {

	private static IPinInfo pinInfo(String label) {
		return new IPinInfo() {
			@Override
			public String getLabel() {
				return label;
			}

			@Override
			public IPinCodec getPinCodec() {
				return null;
			}

			@Override
			public int getReference() {
				return 0;
			}

			@Override
			public IPinInfo getResettingPinInfo() {
				return null;
			}

			@Override
			public boolean isResetPinInfo() {
				return false;
			}
		};
	}

	@Test
	void encodesEachFormat() {
		char[] pin = " 1234 ".toCharArray();
		// ASCII, padded to the minimum length
		assertArrayEquals(Hex.decode("31323334FFFF"), new PinCodecAscii(0xff, 6, 8).encode(pin));
		// BCD, a block of (max + 1) / 2 bytes filled with F nibbles
		assertArrayEquals(Hex.decode("1234FFFF"), new PinCodecBcd(-1, 4, 8).encode(pin));
		// ISO 9564 format 2: control nibble 2, length, digits, F nibbles
		assertArrayEquals(Hex.decode("241234FFFFFFFFFF"), new PinCodecFormat2(-1, 4, 12).encode(pin));
		assertArrayEquals(Hex.decode("2512345FFFFFFFFF"), new PinCodecFormat2(-1, 4, 12).encode("12345".toCharArray()));
	}

	@Test
	void labelsPinStates() {
		IPinInfo pin = pinInfo("PIN");
		IPinInfo puk = pinInfo("PUK");
		assertEquals("PIN is locked; it can be unlocked with PUK.",
				PinTools.getPinStateLabel(pin, new PinStateLocked(pin), puk, new PinStateActive(puk, 10)));
		assertEquals("The state of PIN is unknown.", PinTools.getPinStateLabel(pin, null, null, null));
		assertEquals("3 retries left", PinTools.getPinRetriesLabel(pin, new PinStateActive(pin, 3)));
	}
}
