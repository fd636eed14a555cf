package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The PIN is still in transport state and it MUST be initialized before it is
 * changeable.
 * 
 */
public class PinStateTransport extends PinState {

	public PinStateTransport(IPinInfo pinInfo) {
		super(pinInfo);
	}

	@Override
	public String getId() {
		return "transport";
	}

	/**
	 * Retries of 0 make PinTools show the "none" label.
	 */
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

	/**
	 * Initialization is the only operation allowed; verify, change and reset are refused.
	 */
	@Override
	public boolean isInitializable() {
		return true;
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
