/*
 * Builds UPDATE RECORD request APDUs with instruction byte 0xDC, where P1 always holds the record
 * number. Either P2 is just 0x04, or it also carries a short file identifier in its upper bits.
 * The CardFileId overload picks the encoding. Both builders wrap the record data in an
 * Iso7816SimpleElement made from the record number and the data, and send its encoding as the
 * command body.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateRecord;

/**
 * ISO encoding for commands defined in "update record".
 *
 */
public class ISOCmdUpdateRecord extends AbstractCmd implements ICmdUpdateRecord {

	/**
	 * Low P2 bits 0x04 mean the record number is given in P1; both P2 builders always set them.
	 */
	public static final int P2_RecordNumberInP1 = 0x04;

	public ISOCmdUpdateRecord() {
		super();
	}

	/**
	 * The record number goes into P1 unchanged, so callers must keep it within one byte.
	 */
	protected RequestAPDU create(byte shortFileIdentifier,
			int recordNumber, byte[] data) {
		Iso7816SimpleElement updateRecordContent = new Iso7816SimpleElement(
				recordNumber, data);
		return new RequestAPDU(getCla(), 0xdc,
				getP1Short(recordNumber), getP2Short(shortFileIdentifier),
				updateRecordContent.getEncoded(), false);
	}

	@Override
	public RequestAPDU create(CardFileId fileIdentifier, int recordNumber,
			byte[] data) {
		RequestAPDU command;
		// A null or non-short identifier falls back to the encoding without a file reference.
		if ((fileIdentifier == null) || !fileIdentifier.isShort()) {
			command = create(recordNumber, data);
		} else {
			command = create(fileIdentifier.getShortId(), recordNumber, data);
		}
		return command;
	}

	@Override
	public RequestAPDU create(int recordNumber, byte[] data) {
		Iso7816SimpleElement updateRecordContent = new Iso7816SimpleElement(
				recordNumber, data);
		return new RequestAPDU(getCla(), 0xdc, getP1Plain(recordNumber),
				getP2Plain(), updateRecordContent.getEncoded(), false);
	}

	@Override
	public Class getCommandType() {
		return ICmdUpdateRecord.class;
	}

	@Override
	public int getIns() {
		return 0xdc;
	}

	protected int getP1Plain(int recordNumber) {
		return recordNumber;
	}

	protected int getP1Short(int recordNumber) {
		return recordNumber;
	}

	protected int getP2Plain() {
		return P2_RecordNumberInP1;
	}

	protected int getP2Short(int shortFileIdentifier) {
		// The identifier is shifted above the three low bits. For example, identifier 2 gives (2
		// << 3) | 0x04 = 0x14.
		return (shortFileIdentifier << 3) | P2_RecordNumberInP1;
	}
}
