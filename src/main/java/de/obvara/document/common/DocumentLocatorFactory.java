package de.obvara.document.common;

import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;

/**
 * The locator factory for documents. By default it makes file locators; another factory (e.g. one
 * that wraps the default) can be installed with {@link #set(ILocatorFactory)}.
 */
public class DocumentLocatorFactory {

	private static ILocatorFactory Active = new LocatorFactory();

	public static synchronized ILocatorFactory get() {
		return Active;
	}

	public static synchronized void set(ILocatorFactory factory) {
		Active = factory;
	}

	private DocumentLocatorFactory() {
	}

}
