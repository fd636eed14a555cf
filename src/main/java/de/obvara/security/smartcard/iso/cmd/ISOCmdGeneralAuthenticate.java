package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdGeneralAuthenticate;

/**
 * General purpose command to perform authentication using asymmetric encryption
 * schemes like RSA or elliptic curve cryptography.
 * 
 * <b>Note</b> No command data tag is added; the data is sent as given.
 */
public class ISOCmdGeneralAuthenticate extends AbstractCmd implements
		ICmdGeneralAuthenticate {

	public ISOCmdGeneralAuthenticate() {
		super();
	}

	/**
	 * The data is sent without a wrapping tag. Le is 0, which asks for response data, unlike the
	 * commands here that pass none.
	 */
	public RequestAPDU create(byte[] data) {
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x86, 0x00, 0x00,
				data, 0, false);
		return apdu;
	}

	public Class getCommandType() {
		return ICmdGeneralAuthenticate.class;
	}

	public int getIns() {
		return 0x86;
	}

}
