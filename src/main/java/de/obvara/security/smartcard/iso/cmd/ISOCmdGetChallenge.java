/*
 * Builds a GET CHALLENGE request: instruction 0x84, P1 and P2 zero, no command data, and the
 * requested challenge length passed as the expected response length.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdGetChallenge;

/**
 * The ISO command to request a challenge from the card.
 */
public class ISOCmdGetChallenge extends AbstractCmd implements ICmdGetChallenge {

	public ISOCmdGetChallenge() {
		super();
	}

	public RequestAPDU create(int length) {
		return new RequestAPDU(getCla(), 0x84, 0x00, 0x00, length, false);
	}

	public Class getCommandType() {
		return ICmdGetChallenge.class;
	}

	@Override
	public int getIns() {
		return 0x84;
	}

}
