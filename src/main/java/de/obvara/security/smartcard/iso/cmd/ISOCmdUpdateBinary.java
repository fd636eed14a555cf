/*
 * Builds UPDATE BINARY request APDUs with instruction byte 0xD6. The offset can be written into P1
 * and P2 with no file reference, or the file can be named by a short identifier in P1 with the
 * offset in P2. The CardFileId overload chooses between the two encodings. getCommandType lets a
 * command set file this object under its command interface.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateBinary;

/**
 * ISO encoding for commands defined in "update binary".
 *
 */
public class ISOCmdUpdateBinary extends AbstractCmd implements ICmdUpdateBinary {

	public ISOCmdUpdateBinary() {
		super();
	}

	/**
	 * Short form: P1 carries the flag 0x80 plus the low five identifier bits, and P2 carries only
	 * the low offset byte, so offsets above 255 lose their high bits. For example, identifier 3
	 * and offset 0x123 give P1 0x83 and P2 0x23.
	 */
	public RequestAPDU create(byte shortFileIdentifier, int offset,
			byte[] data) {
		return new RequestAPDU(getCla(), 0xd6,
				getP1Short(shortFileIdentifier, offset), getP2Short(
						shortFileIdentifier, offset), data, false);
	}

	@Override
	public RequestAPDU create(CardFileId fileIdentifier, int offset,
			byte[] data) {
		RequestAPDU command;
		// A null identifier or one that is not short falls back to the plain encoding, which names
		// no file.
		if ((fileIdentifier == null) || !fileIdentifier.isShort()) {
			command = create(offset, data);
		} else {
			command = create(fileIdentifier.getShortId(), offset, data);
		}
		return command;
	}

	@Override
	public RequestAPDU create(int offset, byte[] data) {
		// Plain form splits the offset big-endian across P1 and P2.
		return new RequestAPDU(getCla(), 0xd6, getP1Plain(offset),
				getP2Plain(offset), data, false);
	}

	@Override
	public Class getCommandType() {
		return ICmdUpdateBinary.class;
	}

	@Override
	public int getIns() {
		return 0xd6;
	}

	protected int getP1Plain(int offset) {
		// Masking with 0x7f keeps bit 7 of P1 clear, so a plain P1 never carries the 0x80
		// short-identifier flag and offsets are limited to 0..32767. For example, offset 0x0123
		// gives P1 0x01 and P2 0x23.
		return (offset >> 8) & 0x7f;
	}

	protected int getP1Short(int id, int offset) {
		return 0x80 | (id & 0x1f);
	}

	protected int getP2Plain(int offset) {
		return (offset & 0xff);
	}

	protected int getP2Short(int id, int offset) {
		return (offset & 0xff);
	}

}
