/*
 * Command object for the proprietary PIN status request. create combines the fixed class and
 * instruction values with a zero and the caller's PIN reference.
 */
package de.obvara.security.smartcard.os.gematik.g1;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * gematik specific get pin status
 * 
 */
public class GematikGetPinStatus extends AbstractCmd {

	public static final int CLA = 0x80;

	public static final int INS = 0x20;

	/**
	 * The reference is passed through without a range check.
	 */
	public RequestAPDU create(int reference) {
		return new RequestAPDU(getCla(), getIns(), 0, reference);
	}

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class getCommandType() {
		return GematikGetPinStatus.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

}
