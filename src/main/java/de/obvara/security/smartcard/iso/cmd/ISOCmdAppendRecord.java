package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdAppendRecord;

/**
 * The ISO command to append a new record to a linear EF.
 */
public class ISOCmdAppendRecord extends AbstractCmd implements
		ICmdAppendRecord {

	public ISOCmdAppendRecord() {
		super();
	}

	/**
	 * P1 and P2 stay zero, so the data is appended as a new record to the EF that is currently
	 * selected.
	 */
	public RequestAPDU create(byte[] data) {
		return new RequestAPDU(getCla(), 0xE2, 0x00, 0x00, data, false);
	}

	public Class getCommandType() {
		return ICmdAppendRecord.class;
	}

	@Override
	public int getIns() {
		return 0xE2;
	}

}
