package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * VERIFY, e.g. of a PIN.
 */
public interface ICmdVerify extends ICommand {

	/**
	 * VERIFY without data: asks for the state of the reference data.
	 */
	RequestAPDU create(int id);

	RequestAPDU create(int id, byte[] data);

}
