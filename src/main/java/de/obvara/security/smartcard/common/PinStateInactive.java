/*
 * State that allows nothing: every capability check returns false, and the retry count is 0, which
 * PinTools shows with its "none" retries label. The id "inactive" selects its state label.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateInactive extends PinState {

	public PinStateInactive(IPinInfo pinInfo) {
		super(pinInfo);
	}

	@Override
	public String getId() {
		return "inactive";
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
