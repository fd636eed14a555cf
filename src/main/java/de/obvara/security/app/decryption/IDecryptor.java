package de.obvara.security.app.decryption;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;

/**
 * Decrypts data with a key of a device.
 */
public interface IDecryptor extends ISecurityApplication {

	/**
	 * Decrypt <code>data</code>; authenticates first if needed.
	 */
	public IDecryptedData decrypt(IEncryptedData data) throws SecurityApplicationException;

}
