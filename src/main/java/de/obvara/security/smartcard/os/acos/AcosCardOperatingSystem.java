/*
 * Names the operating system "ACOS" and supplies ACOSCommandSet as its command set through the
 * base class's createCommandSet hook.
 */
package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * The card operating system for ACOS cards.
 */
public class AcosCardOperatingSystem extends CommonCardOperatingSystem {

	public AcosCardOperatingSystem() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		return new ACOSCommandSet();
	}

	@Override
	public String getName() {
		return "ACOS";
	}

}
