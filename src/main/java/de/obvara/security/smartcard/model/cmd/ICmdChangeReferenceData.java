package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * CHANGE REFERENCE DATA, e.g. a new PIN.
 */
public interface ICmdChangeReferenceData extends ICommand {

	/**
	 * The new reference data only (the old one verified before).
	 */
	RequestAPDU create(int referenceKey, byte[] newReferenceData);

	/**
	 * The old and the new reference data.
	 */
	RequestAPDU create(int referenceKey, byte[] oldReferenceData, byte[] newReferenceData);

}
