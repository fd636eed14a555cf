/*
 * Reads attributes of the card reader through the connection's getAttrib and turns the raw bytes
 * into strings, mostly via PCSCTools.toString. Every read holds this instance's lock, so reads
 * through one reader run one at a time. For the serial number, a PCSC error code 50 becomes the
 * value "0". The version is built from the bytes in reverse order, joined by dots.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.pcsc.PCSCAttribute;
import de.obvara.security.smartcard.pcsc.PCSCException;
import de.obvara.security.smartcard.pcsc.PCSCTools;

public class AttributeReader {

	/**
	 * Each read goes to this connection; the reader holds no cached values.
	 */
	private ICardConnection connection;

	public AttributeReader(ICardConnection connection) {
		super();
		this.connection = connection;
	}

	public String getAttrDeviceFriendlyName() throws CardException {
		synchronized (this) {
			byte[] bytes = connection.getAttrib(PCSCAttribute.SCARD_ATTR_DEVICE_FRIENDLY_NAME_A);
			return PCSCTools.toString(bytes);
		}
	}

	public String getAttrDeviceSystemName() throws CardException {
		synchronized (this) {
			byte[] bytes = connection.getAttrib(PCSCAttribute.SCARD_ATTR_DEVICE_SYSTEM_NAME_A);
			return PCSCTools.toString(bytes);
		}
	}

	public String getAttrVendorIfdSerialNo() throws CardException {
		synchronized (this) {
			try {
				byte[] bytes = connection.getAttrib(PCSCAttribute.SCARD_ATTR_VENDOR_IFD_SERIAL_NO);
				return PCSCTools.toString(bytes);
			} catch (CardException e) {
				if (e.getCause() instanceof PCSCException
						&& ((PCSCException) e.getCause()).getErrorCode() == 50) {
					// reader does not support serial number
					return "0";
				}
				// Any other failure is rethrown unchanged, including a CardException whose cause
				// is not a PCSCException.
				throw e;
			}
		}
	}

	public String getAttrVendorIfdType() throws CardException {
		synchronized (this) {
			byte[] bytes = connection.getAttrib(PCSCAttribute.SCARD_ATTR_VENDOR_IFD_TYPE);
			return PCSCTools.toString(bytes);
		}
	}

	public String getAttrVendorIfdVersion() throws CardException {
		synchronized (this) {
			byte[] bytes = connection.getAttrib(PCSCAttribute.SCARD_ATTR_VENDOR_IFD_VERSION);
			StringBuilder builder = new StringBuilder();
			// Bytes are read last to first, each printed as a signed decimal, so {0x01, 0x02,
			// 0x03} gives "3.2.1" and a byte 0xC8 prints as "-56". An empty array gives "".
			for (int i = bytes.length - 1; i >= 0; i--) {
				byte b = bytes[i];
				if (builder.length() > 0) {
					builder.append('.');
				}
				builder.append(b);
			}
			return builder.toString();
		}
	}

	/**
	 * Returns the attribute's raw bytes with no conversion, for attributes without a dedicated
	 * getter.
	 */
	public byte[] getByteValue(int attr) throws CardException {
		synchronized (this) {
			return connection.getAttrib(attr);
		}
	}

	public String getStringValue(int attr) throws CardException {
		synchronized (this) {
			byte[] bytes = connection.getAttrib(attr);
			return PCSCTools.toString(bytes);
		}
	}

	public String getVendorName() throws CardException {
		synchronized (this) {
			byte[] bytes = connection.getAttrib(PCSCAttribute.SCARD_ATTR_VENDOR_NAME);
			return PCSCTools.toString(bytes);
		}
	}

}
