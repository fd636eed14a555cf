/*
 * Declares a builder for the GET CHALLENGE request APDU, taking the number of challenge bytes the
 * card returns.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * GET CHALLENGE of <code>length</code> bytes.
 */
public interface ICmdGetChallenge extends ICommand {

	RequestAPDU create(int length);

}
