/*
 * Builds READ RECORD requests (instruction 0xB2) with the record number in P1 and with 0x04 in the
 * low bits of P2. When a short file id is given, it goes in P2's upper bits. A negative expected
 * length is sent as 0.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdReadRecord;

/**
 * The command to read a record.
 * <p>
 * the following encoding scheme of reference control is
 * suggested and implemented here.
 *
 *         76543210
 * SFI  :  FFFFF000
 * P1   :  RRRRRRRR
 * P2   :  FFFFF100 == 0x04
 * 
 */
public class ISOCmdReadRecord extends AbstractCmd implements ICmdReadRecord {

	public ISOCmdReadRecord() {
		super();
	}

	public RequestAPDU create(byte fileId, int recordNumber, int le) {
		return new RequestAPDU(getCla(), 0xB2,
				getP1Short(recordNumber), getP2Short(fileId),
				le < 0 ? 0 : le, false);
	}

	public RequestAPDU create(CardFileId id, int recordNumber, int le) {
		RequestAPDU apdu;
		if (id != null && id.isShort()) {
			// Long or null ids use the plain form, which reads from the currently selected file.
			apdu = create((byte)id.getShortId(), recordNumber, le);
		} else {
			apdu = create(recordNumber, le);
		}
		return apdu;
	}

	public RequestAPDU create(int recordNumber, int le) {
		return new RequestAPDU(getCla(), 0xB2,
				getP1Plain(recordNumber), getP2Plain(),
				le < 0 ? 0 : le, false);
	}

	public Class getCommandType() {
		return ICmdReadRecord.class;
	}

	public int getIns() {
		return 0xB2;
	}

	protected int getP1Plain(int recordNumber) {
		return recordNumber;
	}

	protected int getP1Short(int recordNumber) {
		return recordNumber;
	}

	protected int getP2Plain() {
		return 0x04;
	}

	protected int getP2Short(int sfi) {
		// The short id moves into bits 7 to 3, so short id 3 gives P2 0x1C.
		return (sfi << 3) | 0x04;
	}

}
