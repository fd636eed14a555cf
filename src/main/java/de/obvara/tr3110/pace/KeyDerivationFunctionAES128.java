package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * A KDF Function for AES-128 keys.
 * <p>
 * K = H(K_seed | data | c) with H = SHA-1.
 * <p>
 * The key is copied from the first 16 bytes of K.
 * 
 */
public class KeyDerivationFunctionAES128 extends KeyDerivationFunctionAES {
	public KeyDerivationFunctionAES128() throws GeneralSecurityException {
		super();
	}

	@Override
	public byte[] deriveKey(byte[] keySeed, byte[] data, int counter) throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
		// keyseed
		digest.update(keySeed);
		// section to hash (may be null for pace)
		if (data != null) {
			// Null data is skipped, giving the same key as an empty array.
			digest.update(data);
		}
		// keyid
		digest.update(ByteArrayTools.toBytesBigEndian(counter, 4));
		// SHA-1 gives 20 bytes; the first 16 form the key and the last 4 are dropped.
		byte[] k = digest.digest();
		// take the first 16 bytes out into a new array
		byte[] result = new byte[16];
		System.arraycopy(k, 0, result, 0, 16);
		return result;
	}
}
