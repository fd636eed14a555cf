package de.obvara.tools.encoding;

import java.io.IOException;

/**
 * Base64 decoding.
 */
public class Base64 {

	/**
	 * Decode the Base64 text <code>value</code>. Line breaks and other
	 * characters outside the Base64 alphabet (as found in XML content) are
	 * skipped.
	 * 
	 * @throws IOException
	 *             when <code>value</code> is not valid Base64
	 */
	public static byte[] decode(String value) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(value);
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid Base64 data (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
