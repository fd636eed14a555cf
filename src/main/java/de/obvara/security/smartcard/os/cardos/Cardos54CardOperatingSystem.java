/*
 * Operating-system descriptor with a fixed display name that supplies the plain ISOCommandSet, so
 * this package's two extra command registrations are absent.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class Cardos54CardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new ISOCommandSet();
	}

	@Override
	public String getName() {
		return "Card OS 5.4";
	}
}
