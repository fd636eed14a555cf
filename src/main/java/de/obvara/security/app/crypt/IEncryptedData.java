package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * Data to decrypt.
 */
public interface IEncryptedData {

	/**
	 * The encrypted bytes.
	 */
	public ILocator getLocator();

}
