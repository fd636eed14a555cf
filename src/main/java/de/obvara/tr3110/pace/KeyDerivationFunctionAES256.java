package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * A KDF Function for AES-256 keys.
 * <p>
 * K = H(K_seed | data | c) with H = SHA-256.
 * 
 */
public class KeyDerivationFunctionAES256 extends KeyDerivationFunctionAES {
	public KeyDerivationFunctionAES256() throws GeneralSecurityException {
		super();
	}

	@Override
	public byte[] deriveKey(byte[] keySeed, byte[] data, int counter) throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
		// keyseed
		digest.update(keySeed);
		// section to hash (may be null for PACE)
		if (data != null) {
			digest.update(data);
		}
		// keyid
		digest.update(ByteArrayTools.toBytesBigEndian(counter, 4));
		// The whole 32-byte SHA-256 digest is the key, with no truncation.
		return digest.digest();
	}
}
