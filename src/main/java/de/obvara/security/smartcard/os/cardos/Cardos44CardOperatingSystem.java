/*
 * Operating-system descriptor with a fixed display name that supplies this package's CommandSet,
 * so the CardOS MSE variant and CmdIncrease are available.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class Cardos44CardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "Card OS 4.4";
	}
}
