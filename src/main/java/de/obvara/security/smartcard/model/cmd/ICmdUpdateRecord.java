/*
 * Builds UPDATE RECORD request APDUs that write data into a numbered record, either of a file
 * given by its id or without a file id.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * UPDATE RECORD.
 */
public interface ICmdUpdateRecord extends ICommand {

	RequestAPDU create(CardFileId fileIdentifier, int recordNumber, byte[] data);

	RequestAPDU create(int recordNumber, byte[] data);

}
