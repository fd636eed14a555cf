/*
 * Decorates another locator factory: each locator it creates is wrapped in a TrustedLocator, and
 * an IOException from the delegate propagates before any wrapper is built.
 */
package de.obvara.tools.locator.trusted;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;

import java.io.IOException;

/**
 * Wraps the locators of another factory as {@link TrustedLocator}s.
 */
public class TrustedLocatorFactory implements ILocatorFactory {

	private final ILocatorFactory delegate;

	public TrustedLocatorFactory(ILocatorFactory delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public ILocator createLocator(String name) throws IOException {
		return new TrustedLocator(delegate.createLocator(name));
	}

}
