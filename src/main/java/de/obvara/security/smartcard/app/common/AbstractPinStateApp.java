package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Base of the applications telling the state of the PINs of the bindings.
 */
public abstract class AbstractPinStateApp extends CardApplicationAdapter {

	protected AbstractPinStateApp() {
		super();
	}

	public abstract PinState getPinState(IPinInfo pinInfo) throws CardApplicationException;

}
