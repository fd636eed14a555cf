package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;

/**
 * The ISO command to prove the identity of the card to the external world.
 */
public class ISOCmdInternalAuthenticate extends AbstractCmd implements
		ICmdInternalAuthenticate {

	public ISOCmdInternalAuthenticate() {
		super();
	}

	/**
	 * le is the expected length of the card's answer to authenticationRequest. P1 and P2 stay
	 * zero.
	 */
	public RequestAPDU create(byte[] authenticationRequest, int le) {
		return new RequestAPDU(getCla(), 0x88, 0x00, 0x00,
				authenticationRequest, le, false);
	}

	public Class getCommandType() {
		return ICmdInternalAuthenticate.class;
	}

	@Override
	public int getIns() {
		return 0x88;
	}

}
