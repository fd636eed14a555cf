/*
 * Builds READ BINARY requests for the current file or for a file given by id. With selectFile set,
 * it uses instruction 0xB1, puts the file id in P1/P2, and carries the offset in the data as a
 * 0x54 element. Otherwise it uses 0xB0 with the offset in P1/P2, or in P2 alone when a short file
 * id occupies P1.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.OperationNotSupported;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * The ISO command to read EF binary.
 * <p>
 * <em>Note</em> we admit to use also a select prefix.
 */
public class ISOCmdReadBinary extends AbstractCmd implements ICmdReadBinary {

	/**
	 * Off by default, so create(CardFileId, ...) uses the 0xB0 forms unless a caller enables it.
	 */
	private boolean selectFile = false;

	public ISOCmdReadBinary() {
		super();
	}

	public RequestAPDU create(CardFileId fileId, int offset, int le)
			throws OperationNotSupported {
		RequestAPDU apdu;
		if (isSelectFile()) {
			// Four bytes: tag 0x54, length 2, then the offset's high and low byte, so offset
			// 0x0123 gives 54 02 01 23; only the low 16 bits of the offset are sent.
			byte[] data = new byte[] { 0x54, 0x2, (byte) ((offset >> 8) & 0xff),
					(byte) (offset & 0xff) };
			if (fileId != null) {
				if (fileId.isShort()) {
					apdu = new RequestAPDU(getCla(), 0xB1, 0,
							fileId.getShortId(), data, le, false);
				} else {
					apdu = new RequestAPDU(getCla(), 0xB1, fileId.getHiByte(),
							fileId.getLowByte(), data, le, false);
				}
			} else {
				apdu = new RequestAPDU(getCla(), 0xB1, 0, 0, data, le, false);
			}
		} else {
			// The short-id form is chosen only for offset 0. Any other offset, or a long or null
			// id, falls back to the plain form, which reads the currently selected file.
			if (fileId != null && fileId.isShort() && offset == 0) {
				apdu = create(fileId.getShortId(), offset, le);
			} else {
				apdu = create(offset, le);
			}
		}
		return apdu;
	}

	public RequestAPDU create(int offset, int le) {
		return new RequestAPDU(getCla(), 0xB0, getP1Plain(offset),
				getP2Plain(offset), le, false);
	}

	public RequestAPDU create(int fileId, int offset, int le)
			throws OperationNotSupported {
		return new RequestAPDU(getCla(), 0xB0, getP1Short(fileId, offset),
				getP2Short(fileId, offset), le, false);

	}

	protected TlvElement createOffset(int offset) {
		return new Iso7816BerElement(0x54, ByteArrayTools
				.toBytesBigEndian(offset));
	}

	public Class getCommandType() {
		return ICmdReadBinary.class;
	}

	public int getIns() {
		return 0xB0;
	}

	protected int getP1Ext(int offset, int le) {
		return 0x00;
	}

	protected int getP1Plain(int offset) {
		// Bit 0x80 is masked off so a plain P1 never carries the flag that getP1Short sets; offset
		// 0x1234 gives P1 0x12 and P2 0x34.
		return (offset >> 8) & 0x7F;
	}

	protected int getP1Short(int fileId, int offset) {
		return 0x80 | fileId;
	}

	protected int getP2Ext(int offset, int le) {
		return offset;
	}

	protected int getP2Plain(int offset) {
		return offset & 0xFF;
	}

	protected int getP2Short(int fileId, int offset)
			throws OperationNotSupported {
		// A short-id request has only P2 for the offset, so offsets above 255 throw instead of
		// being truncated.
		if (offset > 0xFF) {
			throw new OperationNotSupported("offset too large");
		}
		return offset;
	}

	public boolean isSelectFile() {
		return selectFile;
	}

	public void setSelectFile(boolean selectFile) {
		this.selectFile = selectFile;
	}

}
