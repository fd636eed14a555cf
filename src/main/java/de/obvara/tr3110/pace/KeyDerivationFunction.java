package de.obvara.tr3110.pace;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The generic KDF function defined by PACE.
 * 
 */
public abstract class KeyDerivationFunction {

	/**
	 * Counter values for deriveKey. The AES subclasses hash them as 4 big-endian bytes, so KDF_ENC
	 * becomes 00 00 00 01.
	 */
	public static final int KDF_ENC = 0x0001;

	public static final int KDF_MAC = 0x0002;

	/**
	 * KDF_PI is counter 3, hashed as 00 00 00 03.
	 */
	public static final int KDF_PI = 0x0003;

	public KeyDerivationFunction() {
		super();
	}

	/**
	 * iv holds the value the IV is derived from. KeyDerivationFunctionAES encrypts it under the
	 * key rather than using it directly.
	 */
	public abstract Cipher createCipher(int cipherMode, byte[] iv, byte[] key)
			throws GeneralSecurityException;

	/**
	 * The returned Mac has already been fed data; callers continue with update or doFinal.
	 */
	public abstract Mac createMac(byte[] data, byte[] key)
			throws GeneralSecurityException;

	/**
	 * Derive a new encryption key from the shared secret and the counter
	 * <p>
	 * cipher key derivation is always the same for established session
	 * 
	 * @param secret
	 *            The shared secret used for derivation.
	 * @param data
	 *            Additional data that is used to derive a key (SHA1 on PACE)
	 * @param counter
	 *            The key id for distinct session dependent keys (MAC or ENC on
	 *            PACE)
	 * @return The derived key.
	 */
	public abstract byte[] deriveKey(byte[] secret, byte[] data, int counter)
			throws GeneralSecurityException;

	/**
	 * @return The block length of the underlying cipher algorithm.
	 */
	public abstract int getCipherBlockLength();

	/**
	 * @return The block length of the underlying mac algorithm.
	 */
	public abstract int getMacBlockLength();
}
