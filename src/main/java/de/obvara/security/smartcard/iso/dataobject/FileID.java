/*
 * Wraps a file identifier element with tag 0x83 and exposes it as a CardFileId or a big-endian
 * integer.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class FileID extends TlvElementBasedObject {

	public static final int TAG = 0x83;

	public FileID(TlvElement element) {
		super(element);
	}

	public CardFileId asCardFile() {
		return new CardFileId(getBytes());
	}

	public int asInt() {
		// Reads all value bytes big-endian, so 3F 00 gives 0x3F00.
		return ByteArrayTools.toBigEndianInt(getElement().getValue(), 0,
				getElement().getLength());
	}
}
