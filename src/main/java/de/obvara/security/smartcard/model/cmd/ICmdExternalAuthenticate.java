package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * EXTERNAL AUTHENTICATE with the authentication data (e.g. a signed challenge).
 */
public interface ICmdExternalAuthenticate extends ICommand {

	RequestAPDU create(byte[] data);

}
