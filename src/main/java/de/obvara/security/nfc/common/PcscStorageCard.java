/*
 * Holds only constants: a five-byte RID and two groups of int codes, the SS_ group named after ISO
 * 14443, ISO 15693, ISO 7816 and FeliCa variants and the CN_ group named after card types.
 */
package de.obvara.security.nfc.common;

public class PcscStorageCard {

	/**
	 * <code>0xa000000306</code>
	 */
	public static final byte[] RID = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x03,
			0x06 };

	/**
	 * The SS_ values are sparse, with 0x04 and 0x08 left unassigned, so a lookup must not treat
	 * them as a dense index; 0x00 is the unknown value in both groups.
	 */
	public static final int SS_UNKNOWN = 0x00;

	public static final int SS_ISO14443_A_1 = 0x01;
	public static final int SS_ISO14443_A_2 = 0x02;
	public static final int SS_ISO14443_A_3 = 0x03;

	public static final int SS_ISO14443_B_1 = 0x05;
	public static final int SS_ISO14443_B_2 = 0x06;
	public static final int SS_ISO14443_B_3 = 0x07;

	public static final int SS_ISO15693_1 = 0x09;
	public static final int SS_ISO15693_2 = 0x0a;
	public static final int SS_ISO15693_3 = 0x0b;
	public static final int SS_ISO15693_4 = 0x0c;

	public static final int SS_ISO7816_I2C = 0x0d;
	public static final int SS_ISO7816_XI2C = 0x0e;
	public static final int SS_ISO7816_2WBP = 0x0f;
	public static final int SS_ISO7816_3WBP = 0x10;

	public static final int SS_FELICA = 0x11;

	/**
	 * CN_ values jump as well, from 0x07 to 0x26 and on to 0x30 and 0x36 through 0x3d, where 0x3c
	 * is missing.
	 */
	public static final int CN_UNKNOWN = 0x00;

	public static final int CN_MIFARE_1K = 0x01;
	public static final int CN_MIFARE_4K = 0x02;
	public static final int CN_MIFARE_ULTRA = 0x03;
	public static final int CN_SLE55R = 0x04;
	public static final int CN_SR176 = 0x06;
	public static final int CN_SRI_X4K = 0x07;
	public static final int CN_MIFARE_MINI = 0x26;

	public static final int CN_TOPAZ = 0x30;

	public static final int CN_MIFARE_PLUS_SL1_2K = 0x36;
	public static final int CN_MIFARE_PLUS_SL1_4K = 0x37;
	public static final int CN_MIFARE_PLUS_SL2_2K = 0x38;
	public static final int CN_MIFARE_PLUS_SL2_4K = 0x39;
	public static final int CN_MIFARE_ULTRA_C = 0x3a;

	public static final int CN_FELICA = 0x3b;

	public static final int CN_MIFARE_ULTRA_EV1 = 0x3d;

}
