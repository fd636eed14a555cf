/*
 * Gives the same answers as the active-or-transport state: every capability check returns true and
 * the given retry count is reported. Its own id "npa-qsig" lets PinTools pick separate label keys.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateNPAQSig extends PinState {

	private final int retries;

	public PinStateNPAQSig(IPinInfo pinInfo, int retries) {
		super(pinInfo);
		this.retries = retries;
	}

	@Override
	public String getId() {
		return "npa-qsig";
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
		return true;
	}

	@Override
	public boolean isResettable() {
		return true;
	}

	@Override
	public boolean isVerifiable() {
		return true;
	}
}
