package de.obvara.security.nfc.mifare.classic;

/**
 * The public keys of MIFARE Classic tags.
 */
public class MifareClassicKey {

	/**
	 * Key A of the sector of the MIFARE application directory.
	 */
	public static final byte[] AD = { (byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5 };

	/**
	 * Key A of the NFC Forum sectors (NDEF).
	 */
	public static final byte[] NFC = { (byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7 };

	/**
	 * The key type of key A in the general authenticate of PC/SC.
	 */
	public static final int TYPE_A = 0x60;

	private MifareClassicKey() {
	}

}
