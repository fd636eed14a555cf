/*
 * Builds RESET RETRY COUNTER requests (instruction 0x2C) with the reference key in P2. P1 runs
 * from 0x00 to 0x03 and tells whether the data carries a resetting code and new reference data,
 * only one of them, or nothing. Every variant that sends data marks the request as sensitive.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * The RESET RETRY COUNTER command.
 */
public class ISOCmdResetRetryCounter extends AbstractCmd implements
		ICmdResetRetryCounter {

	public ISOCmdResetRetryCounter() {
		super();
	}

	public RequestAPDU create(int referenceKey) {
		// P1 0x03 sends no data, so this request is not marked sensitive.
		return new RequestAPDU(getCla(), 0x2C, 0x03, referenceKey);
	}

	public RequestAPDU create(int referenceKey, byte[] resettingCode,
			byte[] newReferenceData) {
		// The resetting code comes first, directly followed by the new reference data, with no
		// separator.
		byte[] data = ByteArrayTools.concat(resettingCode, newReferenceData);
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x2C, 0x00,
				referenceKey, data, false);
		apdu.setSensitiveContent(true);
		return apdu;
	}

	public RequestAPDU createWithNewReferenceData(int referenceKey,
			byte[] newReferenceData) {
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x2C, 0x02,
				referenceKey, newReferenceData, false);
		apdu.setSensitiveContent(true);
		return apdu;
	}

	public RequestAPDU createWithResettingCode(int referenceKey,
			byte[] resettingCode) {
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x2C, 0x01,
				referenceKey, resettingCode, false);
		apdu.setSensitiveContent(true);
		return apdu;
	}

	public Class getCommandType() {
		return ICmdResetRetryCounter.class;
	}

	public int getIns() {
		return 0x2C;
	}

}
