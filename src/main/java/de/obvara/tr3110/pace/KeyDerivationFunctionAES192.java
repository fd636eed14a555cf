package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * A KDF Function for AES-192 keys.
 * <p>
 * K = H(K_seed | data | c) with H = SHA-256.
 * <p>
 * The key is copied from the first 192 bits of K.
 * 
 */
public class KeyDerivationFunctionAES192 extends KeyDerivationFunctionAES {
	public KeyDerivationFunctionAES192() throws GeneralSecurityException {
		super();
	}

	@Override
	public byte[] deriveKey(byte[] keySeed, byte[] data, int counter) throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
		// keyseed
		digest.update(keySeed);
		// section to hash (may be null for PACE)
		if (data != null) {
			// Null data is skipped, giving the same key as an empty array.
			digest.update(data);
		}
		// keyid
		digest.update(ByteArrayTools.toBytesBigEndian(counter, 4));
		// SHA-256 gives 32 bytes; the first 24 form the key and the last 8 are dropped.
		byte[] k = digest.digest();
		// take the first 24 bytes out into a new array
		byte[] result = new byte[24];
		System.arraycopy(k, 0, result, 0, 24);
		return result;
	}
}
