package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * READ RECORD.
 */
public interface ICmdReadRecord extends ICommand {

	/**
	 * @param id
	 *            the file, a short one read by its SFI; null for the current EF
	 */
	RequestAPDU create(CardFileId id, int recordNumber, int le);

}
