/*
 * Default ISO command set plus the Java Card CmdSelect, registered after super() has set up the
 * defaults.
 */
package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

/**
 * ISO Subset for java card
 */

public class MinimalIsoCommandSubset extends ISOCommandSet {

	public MinimalIsoCommandSubset() {
		super();
		registerCommand(new CmdSelect());
	}
}
