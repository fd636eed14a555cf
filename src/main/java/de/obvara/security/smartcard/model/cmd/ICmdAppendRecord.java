package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.model.ICommand;

/**
 * APPEND RECORD to the current EF.
 */
public interface ICmdAppendRecord extends ICommand {

}
