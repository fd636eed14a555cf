package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Creates locators from names (paths or URIs).
 */
public interface ILocatorFactory {

	/**
	 * @return The locator for <code>name</code>; the resource need not exist.
	 */
	public ILocator createLocator(String name) throws IOException;

}
