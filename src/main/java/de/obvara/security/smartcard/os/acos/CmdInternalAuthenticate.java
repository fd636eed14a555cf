/*
 * Builds the internal authenticate APDU for ACOS cards. The challenge goes out as command data,
 * with instruction 0x88 and the class byte taken from getCla.
 */
package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;

public class CmdInternalAuthenticate extends AbstractCmd implements
		ICmdInternalAuthenticate {

	/**
	 * The algorithm identifier for symmetric algorithms.
	 */
	public static final int SYMMETRIC_ALGORITHM = 0x00;

	/**
	 * The algorithm identifier for asymmetric algorithms.
	 */
	public static final int ASYMMETRIC_ALGORITHM = 0x10;

	public CmdInternalAuthenticate() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RequestAPDU create(byte[] aChallenge, int le) {
		// P1 is 0x10 and P2 is SYMMETRIC_ALGORITHM (0x00). The instruction is the same 0x88 that
		// getIns reports.
		return new RequestAPDU(getCla(), 0x88, 0x10, SYMMETRIC_ALGORITHM,
				aChallenge, 0, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getCommandType() {
		return ICmdInternalAuthenticate.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getIns() {
		return 0x88;
	}

}
