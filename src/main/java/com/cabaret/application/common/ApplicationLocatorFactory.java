package com.cabaret.application.common;

import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;

/**
 * The locator factory of the application's own resources: plain file locators, whatever factory
 * is installed for documents.
 */
public class ApplicationLocatorFactory {

	private static final ILocatorFactory Active = new LocatorFactory();

	public static ILocatorFactory get() {
		return Active;
	}

	private ApplicationLocatorFactory() {
	}

}
