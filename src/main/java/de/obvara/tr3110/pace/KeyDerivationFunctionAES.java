package de.obvara.tr3110.pace;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeyDerivationFunctionAES extends KeyDerivationFunction {

	protected static final String PROVIDER_BC = "BC"; //$NON-NLS-1$

	protected static final String MAC_AESCMAC = "aescmac"; //$NON-NLS-1$

	protected static final String CIPHER_AES_CBC_NO_PADDING = "AES/CBC/NoPadding"; //$NON-NLS-1$

	protected static final String CIPHER_AES_ECB_NO_PADDING = "AES/ECB/NoPadding"; //$NON-NLS-1$

	protected static final String KEY_AES = "AES"; //$NON-NLS-1$

	/**
	 * These three instances are created once and re-initialised by every createCipher or createMac
	 * call. A Cipher or Mac returned earlier is therefore changed by the next call.
	 */
	private final Cipher cipherIV;

	private final Cipher cipher;

	private final Mac mac;

	/*
	 * The AES CMAC implementation is taken from bouncycastle.
	 */
	protected KeyDerivationFunctionAES() throws GeneralSecurityException {
		super();
		cipherIV = Cipher.getInstance(CIPHER_AES_ECB_NO_PADDING);
		cipher = Cipher.getInstance(CIPHER_AES_CBC_NO_PADDING);
		// The "BC" provider must be registered; otherwise NoSuchProviderException is thrown and no
		// subclass can be built. Both ciphers use the default provider.
		mac = Mac.getInstance(MAC_AESCMAC, PROVIDER_BC);
	}

	@Override
	public Cipher createCipher(int cipherMode, byte[] nonce, byte[] key)
			throws GeneralSecurityException {
		// construct a key ...
		Key k = new SecretKeySpec(key, KEY_AES);
		// ... and calculate the initial vector for the other cipher
		cipherIV.init(Cipher.ENCRYPT_MODE, k);
		// IV = AES-ECB(key, nonce) without padding (the nonce one 16-byte block, e.g. the SSC of
		// secure messaging); a null nonce gives the zero IV the PACE nonce is encrypted with.
		byte[] iv = nonce == null ? new byte[16] : cipherIV.doFinal(nonce);

		IvParameterSpec iVB = new IvParameterSpec(iv);

		// The key length selects AES-128, -192 or -256, meaning 16, 24 or 32 bytes.
		cipher.init(cipherMode, k, iVB);
		return cipher;
	}

	@Override
	public Mac createMac(byte[] data, byte[] key)
			throws GeneralSecurityException {
		Key k = new SecretKeySpec(key, KEY_AES);
		mac.init(k);
		mac.update(data);
		return mac;
	}

	/**
	 * @return The block length of the underlying cipher algorithm.
	 */
	@Override
	public int getCipherBlockLength() {
		// The AES block size is 16 bytes for every key length.
		return 16;
	}

	/**
	 * @return The block length of the underlying mac algorithm.
	 */
	@Override
	public int getMacBlockLength() {
		return 16;
	}

}
