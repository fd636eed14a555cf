/*
 * Builds UPDATE BINARY request APDUs that write data at an offset, either into a file given by its
 * id or without a file id.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * UPDATE BINARY.
 */
public interface ICmdUpdateBinary extends ICommand {

	RequestAPDU create(CardFileId fileIdentifier, int offset, byte[] data);

	RequestAPDU create(int offset, byte[] data);

}
