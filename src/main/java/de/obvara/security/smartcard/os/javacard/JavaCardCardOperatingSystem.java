/*
 * Java Card profile whose command set is MinimalIsoCommandSubset, which adds a select variant with
 * a default result type of 12 and no expected response length.
 */
package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * os to model java cards
 * 
 */
public class JavaCardCardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new MinimalIsoCommandSubset();
	}

	@Override
	public String getName() {
		return "Java Card";
	}
}
