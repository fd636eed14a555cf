/*
 * Supplies an ISO command set adapted for this card generation. Select is switched off the
 * any-selection mode, and the package's own PIN status command is added.
 */
package de.obvara.security.smartcard.os.gematik.g2;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;

/**
 * gematik 1.5.0 Operating System
 * 
 */
public class CardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		// The select entry is cast to ISOCmdSelect on the next line, which throws
		// ClassCastException if another select implementation is registered.
		ISOCommandSet commandSet = new ISOCommandSet();
		((ISOCmdSelect) commandSet.getCommand(ICmdSelect.class)).setSelectUsingAny(false);
		commandSet.registerCommand(new GematikGetPinStatus());
		return commandSet;
	}

	@Override
	public String getName() {
		return "gematik 1.5.0";
	}
}
