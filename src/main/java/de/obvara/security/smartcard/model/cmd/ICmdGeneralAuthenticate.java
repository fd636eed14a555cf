package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.model.ICommand;

/**
 * GENERAL AUTHENTICATE with the dynamic authentication data.
 */
public interface ICmdGeneralAuthenticate extends ICommand {

}
