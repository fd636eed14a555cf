/*
 * Guards decryption: a disposed decryptor throws, and otherwise the decryptor authenticates once
 * and passes the data to the subclass's basicDecrypt.
 */
package de.obvara.security.app.decryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.device.IDevice;

/**
 * Base of the decryptors: {@link #decrypt(IEncryptedData)} authenticates if needed and lets
 * {@link #basicDecrypt(IEncryptedData)} decrypt.
 */
public abstract class CommonDecryptor extends CommonSecurityApplication implements IDecryptor {

	protected CommonDecryptor(IDevice device) {
		super(device);
	}

	protected abstract IDecryptedData basicDecrypt(IEncryptedData data)
			throws SecurityApplicationException;

	@Override
	public synchronized IDecryptedData decrypt(IEncryptedData data) throws SecurityApplicationException {
		// Checked first, so a disposed decryptor never asks for a PIN or reaches the device.
		if (!isValid()) {
			throw new SecurityApplicationException("decryptor is disposed"); //$NON-NLS-1$
		}
		// Does nothing when already authenticated; if authentication fails it throws before
		// basicDecrypt runs.
		authenticate();
		return basicDecrypt(data);
	}

}
