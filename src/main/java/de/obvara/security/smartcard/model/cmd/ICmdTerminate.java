package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * TERMINATE (e.g. of the nPA): a PIN or key is unusable afterwards.
 */
public interface ICmdTerminate extends ICommand {

	/**
	 * TERMINATE of the PIN <code>keyId</code>.
	 */
	RequestAPDU createTerminatePin(int keyId);

	/**
	 * TERMINATE of the private key <code>keyId</code>.
	 */
	RequestAPDU createTerminateKey(int keyId);

}
