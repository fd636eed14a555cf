/*
 * Reports any PIN as being in an unknown state and flags whether it has a resetting PIN; pinInfo
 * must not be null.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class GenericPinStateUnknownApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		return new PinStateUnknown(pinInfo, pinInfo.getResettingPinInfo() != null);
	}

}
