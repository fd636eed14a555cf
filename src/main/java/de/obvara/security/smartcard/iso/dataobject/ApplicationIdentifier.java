/*
 * Wraps an application identifier element with tag 0x4F. It can be viewed as a card file name, as
 * an integer, or tested against a fixed byte prefix.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class ApplicationIdentifier extends TlvElementBasedObject {

	public static final String CIA_PREFIX = "E828BD080F"; //$NON-NLS-1$

	/**
	 * Parsed once from the hex string above so isIsoCia can compare raw bytes.
	 */
	public static final byte[] CIA_PREFIX_BYTES = HexTools.hexStringToBytes(CIA_PREFIX);

	public static final int TAG = 0x4F; // 79

	public ApplicationIdentifier(TlvElement element) {
		super(element);
	}

	public CardFileName asCardFile() {
		return new CardFileName(getBytes());
	}

	public int asInt() {
		// The value bytes are read big-endian, so a two-byte value 12 34 gives 0x1234.
		return ByteArrayTools.toBigEndianInt(getElement().getValue(), 0,
				getElement().getLength());
	}

	public boolean isIsoCia() {
		// Only the leading bytes are compared, as many as the prefix holds. Any identifier that
		// starts with the prefix matches, whatever follows.
		return ByteArrayTools.equals(getBytes(), 0, CIA_PREFIX_BYTES, 0,
				CIA_PREFIX_BYTES.length);
	}
}
