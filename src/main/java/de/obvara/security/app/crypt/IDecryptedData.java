package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * The result of a decryption.
 */
public interface IDecryptedData {

	/**
	 * The decrypted bytes.
	 */
	public ILocator getLocator();

}
