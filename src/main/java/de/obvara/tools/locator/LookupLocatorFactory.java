package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Asks a list of factories in turn and answers the first locator that exists. If none exists,
 * the locator of the first factory that could create one is answered. Null factories are
 * skipped.
 */
public class LookupLocatorFactory implements ILocatorFactory {

	private final ILocatorFactory[] factories;

	public LookupLocatorFactory(ILocatorFactory[] factories) {
		super();
		this.factories = factories;
	}

	@Override
	public ILocator createLocator(String name) throws IOException {
		ILocator first = null;
		IOException error = null;
		for (ILocatorFactory factory : factories) {
			if (factory == null) {
				continue;
			}
			try {
				ILocator locator = factory.createLocator(name);
				if (locator != null && locator.exists()) {
					return locator;
				}
				if (first == null) {
					first = locator;
				}
			} catch (IOException e) {
				error = e;
			}
		}
		if (first != null) {
			return first;
		}
		if (error != null) {
			throw error;
		}
		throw new IOException("no locator for '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
