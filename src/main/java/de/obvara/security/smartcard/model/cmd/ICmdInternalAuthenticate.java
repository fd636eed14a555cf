package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * INTERNAL AUTHENTICATE: the card signs the request with the key set by MSE.
 */
public interface ICmdInternalAuthenticate extends ICommand {

	RequestAPDU create(byte[] authenticationRequest, int le);

}
