package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * State of one PIN on a card. Each subclass fixes which operations are allowed and what retry
 * count is reported.
 */
public abstract class PinState {

	private final IPinInfo pinInfo;

	public PinState(IPinInfo pinInfo) {
		super();
		this.pinInfo = pinInfo;

	}

	public abstract String getId();

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	/**
	 * PinTools reads a negative value as unknown, 0 as none left, and a positive value as the
	 * count.
	 */
	public abstract int getRetries();

	public abstract boolean isActive();

	/**
	 * Whether the pin is available on the card.
	 * 
	 * @return <code>true</code> if the state is available, else the other states
	 *         are unknown.
	 */
	public boolean isAvailable() {
		return true;
	}

	public abstract boolean isChangeable();

	public abstract boolean isInitializable();

	public abstract boolean isResettable();

	public abstract boolean isVerifiable();

}
