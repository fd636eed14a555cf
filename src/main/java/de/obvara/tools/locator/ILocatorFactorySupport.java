package de.obvara.tools.locator;

/**
 * An object that resolves names through its own locator factory.
 */
public interface ILocatorFactorySupport {

	public ILocatorFactory getLocatorFactory();

}
