package de.obvara.security.smartcard.card;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

/**
 * The APDU encodings the commands build (le -1 none, 0 maximum) and their parsing, and the
 * historical bytes of an ATR.
 */
class RequestAPDUTest {

	private static void assertEncoding(String hex, RequestAPDU apdu) {
		assertEquals(hex, Hex.toHexString(apdu.getBytes()).toUpperCase());
		RequestAPDU parsed = new RequestAPDU(apdu.getBytes());
		assertEquals(apdu.getLe(), parsed.getLe());
		assertArrayEquals(apdu.getData(), parsed.getData());
		assertEquals(apdu.getP2(), parsed.getP2());
	}

	@Test
	void encodesShortAndExtendedForms() {
		byte[] data = Hex.decode("2F01");
		assertEncoding("00A40000", new RequestAPDU(0x00, 0xA4, 0x00, 0x00));
		assertEncoding("00CA5F5200", new RequestAPDU(0x00, 0xCA, 0x5F, 0x52, 0, false));
		// 256 is the short Le 00, read back as 0 (maximum)
		assertEquals("00B0000000", Hex.toHexString(new RequestAPDU(0x00, 0xB0, 0x00, 0x00, 256, false).getBytes()).toUpperCase());
		assertEncoding("00A4020C022F01", new RequestAPDU(0x00, 0xA4, 0x02, 0x0C, data, -1, false));
		assertEncoding("00A40204022F0100", new RequestAPDU(0x00, 0xA4, 0x02, 0x04, data, 0, false));
		// forced extended form (data and le), and extended because of the le or the data length
		assertEncoding("80680102000002" + "2F01" + "0000", new RequestAPDU(0x80, 0x68, 0x01, 0x02, data, 0, true));
		assertEncoding("00B00000000200", new RequestAPDU(0x00, 0xB0, 0x00, 0x00, 512, false));
		byte[] cryptogram = new byte[257];
		Arrays.fill(cryptogram, (byte) 0x11);
		RequestAPDU decipher = new RequestAPDU(0x00, 0x2A, 0x80, 0x86, cryptogram, 0, false);
		assertEquals("002A8086000101", Hex.toHexString(Arrays.copyOf(decipher.getBytes(), 7)).toUpperCase());
		assertEquals(7 + 257 + 2, decipher.getLength());
		assertEncoding(Hex.toHexString(decipher.getBytes()).toUpperCase(), decipher);
	}

	@Test
	void findsTheHistoricalBytesBehindTheInterfaceBytes() {
		// T=1 ATR: TD1 81 and TD2 31 chain to TA3 TB3, then 7 historical bytes and TCK
		ATR atr = new ATR(Hex.decode("3B878131FE458031C073C001400F"));
		assertArrayEquals(Hex.decode("8031C073C00140"), atr.getHistoricalBytes());
		// no interface bytes
		assertEquals(0, new ATR(Hex.decode("3B00")).getHistoricalBytesSize());
		assertArrayEquals(Hex.decode("1450"), new ATR(Hex.decode("3B021450")).getHistoricalBytes());
	}
}
