/*
 * State for a PIN reported as absent: it overrides isAvailable to return false, unlike the
 * PinState default of true. Every other check also returns false, with 0 retries.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateNotAvailable extends PinState {

	public PinStateNotAvailable(IPinInfo pinInfo) {
		super(pinInfo);
	}

	@Override
	public String getId() {
		return "unavailable";
	}

	@Override
	public int getRetries() {
		return 0;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public boolean isChangeable() {
		return false;
	}

	@Override
	public boolean isInitializable() {
		return false;
	}

	@Override
	public boolean isResettable() {
		return false;
	}

	@Override
	public boolean isVerifiable() {
		return false;
	}

}
