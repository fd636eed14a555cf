/*
 * Interprets a file reference element with tag 0x51. Its value length decides the kind: 0 for the
 * master file, 1 for a short identifier, 2 for a file identifier, and more than 2 for a path. An
 * odd length means the last byte is a qualifier. Accessors split the bytes accordingly.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class FileReference extends TlvElementBasedObject {

	public static final int TAG = 0x51;

	public FileReference(TlvElement element) {
		super(element);
	}

	public CardFileName asCardFile() {
		return new CardFileName(getBytes());
	}

	public int asInt() {
		return ByteArrayTools.toBigEndianInt(getBytes(), 0, getLength());
	}

	public CardFileId getFileIdentifier() {
		return new CardFileId(getBytes());
	}

	public CardFilePath getFilepath() {
		// A qualified reference drops its last byte from the path. For example, a five-byte value
		// yields a four-byte path.
		if (isQualified()) {
			return new CardFilePath(ByteArrayTools.copy(getBytes(), 0,
					getLength() - 1));
		}
		return new CardFilePath(getBytes());
	}

	public int getQualifier() {
		if (isQualified()) {
			// The qualifier is the trailing byte; unqualified references report 0.
			return getByteAt(getLength() - 1);
		}
		return 0;
	}

	public int getShortIdentifier() {
		// The identifier sits in the top five bits, so 0x08 gives 1.
		return getElement().getValueAt(0) >> 3;
	}

	public boolean isFileIdentifier() {
		return getLength() == 2;
	}

	public boolean isFilePath() {
		return getLength() > 2;
	}

	public boolean isMF() {
		return getLength() == 0;
	}

	public boolean isQualified() {
		return (getLength() % 2) == 1;
	}

	public boolean isShortIdentifier() {
		// A single byte of 0x00 or 0xF8 does not count as a short identifier.
		return (getLength() == 1 && getByteAt(0) != 0 && getByteAt(0) != (byte) 0xf8);
	}
}
