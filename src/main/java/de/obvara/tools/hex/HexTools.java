package de.obvara.tools.hex;

/**
 * Conversion between bytes and their hexadecimal representation.
 */
public class HexTools {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	/**
	 * The upper case hex digits of <code>bytes</code>, two per byte, without
	 * separators. Example: { 0x3F, 0x00 } gives "3F00".
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0x0F]);
			sb.append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * The bytes encoded by the hex digits in <code>hex</code> (either case).
	 * Whitespace between the digits is ignored, so "00 A4" and "00a4" both
	 * give { 0x00, 0xA4 }.
	 * 
	 * @throws IllegalArgumentException
	 *             for a non hex character or an odd number of digits
	 */
	public static byte[] hexStringToBytes(String hex) {
		StringBuilder digits = new StringBuilder(hex.length());
		for (int i = 0; i < hex.length(); i++) {
			char c = hex.charAt(i);
			if (!Character.isWhitespace(c)) {
				digits.append(c);
			}
		}
		if (digits.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits in '" + hex + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		byte[] result = new byte[digits.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((digit(digits.charAt(2 * i), hex) << 4) | digit(digits.charAt(2 * i + 1), hex));
		}
		return result;
	}

	private static int digit(char c, String hex) {
		int value = Character.digit(c, 16);
		if (value < 0) {
			throw new IllegalArgumentException("invalid hex character '" + c + "' in '" + hex + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return value;
	}

}
