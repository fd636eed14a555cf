package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

/**
 * command set for the nPA
 * 
 */
public class CommandSet extends ISOCommandSet {

	/**
	 * create a default command set with all ISO defaults and proprietary commands
	 * 
	 */
	public CommandSet() {
		super();
		// Adds terminate on top of the inherited ISO default commands.
		registerCommand(new CmdTerminate());
	}
}
