package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.dataobject.AccessConditions;
import de.obvara.security.smartcard.model.ICommand;

/**
 * CREATE FILE.
 */
public interface ICmdCreate extends ICommand {

	RequestAPDU createCreateDirectory(CardFileId fileId, boolean isClosed);

	RequestAPDU createCreateFileTransparent(CardFileId fileId, boolean isClosed, int maxSize,
			AccessConditions accessConditions);

}
