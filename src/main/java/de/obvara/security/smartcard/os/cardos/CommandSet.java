/*
 * ISO command set extended in its constructor with this package's MSE variant and CmdIncrease, so
 * getCommand can find them by type.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class CommandSet extends ISOCommandSet {

	public CommandSet() {
		super();
		registerCommand(new CmdManageSecurityEnvironment());
		registerCommand(new CmdIncrease());
	}

}
