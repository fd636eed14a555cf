/*
 * Reports a retry count of -1, which PinTools turns into its "unknown" retries label, while still
 * treating the PIN as active, verifiable and changeable but not initializable. Resettable defaults
 * to true.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateUnknown extends PinState {

	private final boolean resettable;

	public PinStateUnknown(IPinInfo pinInfo) {
		this(pinInfo, true);
	}

	public PinStateUnknown(IPinInfo pinInfo, boolean resettable) {
		super(pinInfo);
		this.resettable = resettable;
	}

	@Override
	public String getId() {
		return "unknown";
	}

	@Override
	public int getRetries() {
		return -1;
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
