/*
 * Wraps another PinState and forwards every query to it, including getPinInfo. The wrapper
 * therefore reports exactly what the wrapped state reports, and a subclass can override a single
 * method to change one answer.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class DelegatePinState extends PinState {

	private final PinState delegate;

	public DelegatePinState(PinState delegate) {
		// The delegate must not be null, because its pin info is read here before the field is
		// set.
		super(delegate.getPinInfo());
		this.delegate = delegate;
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public IPinInfo getPinInfo() {
		return delegate.getPinInfo();
	}

	@Override
	public int getRetries() {
		return delegate.getRetries();
	}

	@Override
	public boolean isActive() {
		return delegate.isActive();
	}

	@Override
	public boolean isAvailable() {
		return delegate.isAvailable();
	}

	@Override
	public boolean isChangeable() {
		return delegate.isChangeable();
	}

	@Override
	public boolean isInitializable() {
		return delegate.isInitializable();
	}

	@Override
	public boolean isResettable() {
		return delegate.isResettable();
	}

	@Override
	public boolean isVerifiable() {
		return delegate.isVerifiable();
	}
}
