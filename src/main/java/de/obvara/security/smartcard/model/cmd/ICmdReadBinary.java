package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.OperationNotSupported;

/**
 * READ BINARY.
 */
public interface ICmdReadBinary extends ICommand {

	/**
	 * @param fileId
	 *            the file, a short one read by its SFI; null for the current EF
	 */
	RequestAPDU create(CardFileId fileId, int offset, int le) throws OperationNotSupported;

}
