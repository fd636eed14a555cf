/*
 * Builds the ISO command set with ACOS variants that the constructor configures and registers.
 */
package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

/**
 * The command set supported by ACOS cards.
 */
public class ACOSCommandSet extends ISOCommandSet {

	public ACOSCommandSet() {
		super();

		// The select command is set up for these cards with result type 0, select-parent off and
		// select-using-any on.
		final ISOCmdSelect select = new ISOCmdSelect();
		select.setDefaultResultType(0);
		select.setSupportSelectParent(false);
		select.setSelectUsingAny(true);
		registerCommand(select);

		registerCommand(new CmdPerformSecurityOperation());
		registerCommand(new CmdInternalAuthenticate());

		// Change reference data is registered with explicit mode switched off.
		final ISOCmdChangeReferenceData changeReferenceData = new ISOCmdChangeReferenceData();
		changeReferenceData.setExplicitModeSupported(false);
		registerCommand(changeReferenceData);
	}
}
