package de.obvara.security.smartcard.pcsc;

/**
 * Reader attribute ids for SCardGetAttrib (class in the high word, tag in the low word).
 */
public final class PCSCAttribute {

	public static final int SCARD_ATTR_VENDOR_NAME = 0x00010100;

	public static final int SCARD_ATTR_VENDOR_IFD_TYPE = 0x00010101;

	public static final int SCARD_ATTR_VENDOR_IFD_VERSION = 0x00010102;

	public static final int SCARD_ATTR_VENDOR_IFD_SERIAL_NO = 0x00010103;

	public static final int SCARD_ATTR_DEVICE_FRIENDLY_NAME_A = 0x7FFF0003;

	public static final int SCARD_ATTR_DEVICE_SYSTEM_NAME_A = 0x7FFF0004;

	private PCSCAttribute() {
	}
}
