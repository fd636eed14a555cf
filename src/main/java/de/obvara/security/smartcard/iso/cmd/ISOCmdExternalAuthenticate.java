package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdExternalAuthenticate;

/**
 * The ISO command to authenticate the external world to the card.
 * <p>
 * Usually this requires two steps.
 * <ol>
 * <li>Request a challenge from the card.
 * <li>Build your own authentication object from the supplied challenge and use
 * this object to request authentication
 * </ol>
 * 
 * @see de.obvara.security.smartcard.model.cmd.ICmdGetChallenge
 */
public class ISOCmdExternalAuthenticate extends AbstractCmd implements
		ICmdExternalAuthenticate {

	public ISOCmdExternalAuthenticate() {
		super();
	}

	/**
	 * data is the authentication object built from an earlier challenge. P1 and P2 are zero, so
	 * the header names no algorithm or key.
	 */
	public RequestAPDU create(byte[] data) {
		return new RequestAPDU(getCla(), 0x82, 0x00, 0x00, data, false);
	}

	public Class getCommandType() {
		return ICmdExternalAuthenticate.class;
	}

	public int getIns() {
		return 0x82;
	}

}
