/*
 * Builds SELECT request APDUs for the master file, a child DF or EF by file id, or a DF by name,
 * and turns a SELECT response into a CardFileInfo. Each builder takes a resultType, the P2 value
 * that getResultType returns, so callers get that value first and pass it on.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * SELECT.
 */
public interface ICmdSelect extends ICommand {

	/**
	 * Turning a response into file information may fail with a CardApplicationException.
	 */
	CardFileInfo createCardFileInfo(ResponseAPDU response) throws CardApplicationException;

	RequestAPDU createSelectChildDf(CardFileId fileId, int resultType);

	RequestAPDU createSelectChildEf(CardFileId fileId, int resultType);

	RequestAPDU createSelectDfName(CardFileName fileId, int resultType);

	RequestAPDU createSelectMf(int resultType);

	/**
	 * The P2 asking for the FCP, or for no data.
	 */
	int getResultType(boolean returnFCP);

}
