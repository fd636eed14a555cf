/*
 * Wraps a locator of decrypted bytes that is fixed at construction; a null locator is stored as
 * given.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * Decrypted data held by a locator.
 */
public class DecryptedData implements IDecryptedData {

	private final ILocator locator;

	public DecryptedData(ILocator locator) {
		super();
		this.locator = locator;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

}
