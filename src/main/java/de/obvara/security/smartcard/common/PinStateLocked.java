/*
 * State of a PIN that is still active but cannot be verified, changed or initialized and has 0
 * retries left. Only resetting may be allowed; it is true by default and can be set through the
 * two-argument constructor.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateLocked extends PinState {

	private final boolean resettable;

	public PinStateLocked(IPinInfo pinInfo) {
		this(pinInfo, true);
	}

	public PinStateLocked(IPinInfo pinInfo, boolean resettable) {
		super(pinInfo);
		this.resettable = resettable;
	}

	@Override
	public String getId() {
		return "locked";
	}

	@Override
	public int getRetries() {
		return 0;
	}

	@Override
	public boolean isActive() {
		return true;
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
		return resettable;
	}

	@Override
	public boolean isVerifiable() {
		return false;
	}
}
