package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.model.ICommand;

/**
 * CREATE FILE.
 */
public interface ICmdCreate extends ICommand {

}
