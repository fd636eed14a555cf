/*
 * Plain ISO profile that uses the default command set with no proprietary commands and only one
 * change: select is switched off the any-selection mode.
 */
package de.obvara.security.smartcard.os.generic;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;

/**
 * generic OPerating System
 * 
 */
public class GenericCardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		// The cast on the next line assumes the default set registers an ISOCmdSelect for
		// ICmdSelect; otherwise it throws ClassCastException.
		ISOCommandSet commandSet = new ISOCommandSet();
		((ISOCmdSelect) commandSet.getCommand(ICmdSelect.class)).setSelectUsingAny(false);
		return commandSet;
	}

	@Override
	public String getName() {
		return "Generic ISO";
	}
}
