/*
 * State of a usable PIN: it can be verified and changed but not initialized, and it carries the
 * retry count given by the caller. It is resettable unless the three-argument constructor says
 * otherwise.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateActive extends PinState {

	private final int retries;

	private final boolean resettable;

	public PinStateActive(IPinInfo pinInfo, int retries) {
		// Defaults resettable to true.
		this(pinInfo, retries, true);
	}

	public PinStateActive(IPinInfo pinInfo, int retries, boolean resettable) {
		super(pinInfo);
		this.retries = retries;
		this.resettable = resettable;
	}

	@Override
	public String getId() {
		return "active";
	}

	@Override
	public int getRetries() {
		return retries;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isChangeable() {
		return true;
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
		return true;
	}

}
