package de.obvara.security.encoding;

import java.io.IOException;
import java.util.Arrays;

/**
 * The PKCS#1 v1.5 block type 1 padding of data to sign: 00 01 FF .. FF 00 data, as long as the
 * RSA modulus.
 */
public class PKCS1Type1Encoding {

	/**
	 * At least 8 bytes of FF padding.
	 */
	private static final int MIN_PADDING = 8;

	private int intendedLengthBits;

	/**
	 * Pad <code>data</code> to the intended length.
	 *
	 * @throws IOException
	 *             if <code>data</code> is too long for the intended length
	 */
	public byte[] encode(byte[] data) throws IOException {
		int length = (intendedLengthBits + 7) / 8;
		if (data.length > length - 3 - MIN_PADDING) {
			throw new IOException("data of " + data.length + " bytes too long for a block of " + length + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		byte[] block = new byte[length];
		block[1] = 1;
		int separator = length - data.length - 1;
		Arrays.fill(block, 2, separator, (byte) 0xFF);
		System.arraycopy(data, 0, block, separator + 1, data.length);
		return block;
	}

	/**
	 * The length of the encoded block in bits (the RSA key size).
	 */
	public void setIntendedLengthBits(int intendedLengthBits) {
		this.intendedLengthBits = intendedLengthBits;
	}

}
