/*
 * Jcop4 profile that extends the default ISO command set with proprietary sign and decipher
 * commands, a select variant, and a read binary command with setSelectFile enabled.
 */
package de.obvara.security.smartcard.os.jcop;

import de.obvara.security.smartcard.iso.cmd.ISOCmdReadBinary;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * Jcop4 specific OperatingSystem implementation
 * 
 */
public class Jcop4CardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		ISOCommandSet isoCommandSet = new ISOCommandSet();
		isoCommandSet.registerCommand(new JcopCmdSign());
		isoCommandSet.registerCommand(new JcopCmdDecipher());
		isoCommandSet.registerCommand(new JcopCmdSelect());

		// Read binary is built and configured here, with setSelectFile turned on, before it is
		// added to the set.
		ISOCmdReadBinary cmdReadBinary = new ISOCmdReadBinary();
		cmdReadBinary.setSelectFile(true);
		isoCommandSet.registerCommand(cmdReadBinary);

		return isoCommandSet;
	}

	@Override
	public String getName() {
		return "Jcop4";
	}
}
