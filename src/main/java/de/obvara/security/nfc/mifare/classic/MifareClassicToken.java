package de.obvara.security.nfc.mifare.classic;

/**
 * The layout of MIFARE Classic tags.
 */
public class MifareClassicToken {

	/**
	 * The general purpose byte (byte 9) of a sector trailer.
	 */
	public static int getGeneralPurposeByte(byte[] trailer) {
		return trailer[9] & 0xff;
	}

	private MifareClassicToken() {
	}

}
