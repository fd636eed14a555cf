/*
 * Describes an operating system profile to the common framework, supplying an unmodified ISO
 * command set and the name returned by getName.
 */
package de.obvara.security.smartcard.os.gematik.g1;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * gematik 0.5.3 Operating System
 * 
 */
public class CardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		// No commands are added or reconfigured, unlike the g2 profile.
		return new ISOCommandSet();
	}

	@Override
	public String getName() {
		return "gematik 0.5.3";
	}
}
