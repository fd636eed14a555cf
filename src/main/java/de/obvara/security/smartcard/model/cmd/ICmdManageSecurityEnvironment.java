package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * MANAGE SECURITY ENVIRONMENT.
 */
public interface ICmdManageSecurityEnvironment extends ICommand {

	/**
	 * SET of the key reference (tag 84) for the control reference template <code>usage</code>.
	 */
	RequestAPDU createSetComponentKey(int usage, byte[] keyRef);

	/**
	 * SET of the key reference and the algorithm reference (tag 80).
	 */
	RequestAPDU createSetComponentKeyAlgoRef(int usage, byte[] keyRef, int algoRef);

}
