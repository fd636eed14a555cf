/*
 * Subclasses CommonCardOperatingSystem for Mifare cards by overriding its name and command-set
 * factory methods.
 */
package de.obvara.security.nfc.mifare;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class MifareCardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	public String getName() {
		return null;
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		return null;
	}

}
