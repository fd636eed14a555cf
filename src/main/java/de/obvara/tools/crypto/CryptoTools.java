package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Helper for {@link Secret}s.
 */
public class CryptoTools {

	/**
	 * The text of <code>secret</code>, null if <code>secret</code> is null.
	 * 
	 * @throws GeneralSecurityException
	 *             if the secret cannot be revealed
	 */
	public static String getString(Secret secret) throws GeneralSecurityException {
		if (secret == null) {
			return null;
		}
		return secret.getString();
	}

	/**
	 * The text of <code>secret</code>, <code>defaultValue</code> if <code>secret</code> is null or
	 * cannot be revealed.
	 */
	public static String getString(Secret secret, String defaultValue) {
		try {
			String value = getString(secret);
			return value == null ? defaultValue : value;
		} catch (GeneralSecurityException e) {
			return defaultValue;
		}
	}

	/**
	 * Like {@link #getString(Secret, String)}, and an empty text also gives
	 * <code>defaultValue</code>.
	 */
	public static String getStringNotNull(Secret secret, String defaultValue) {
		String value = getString(secret, defaultValue);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	/**
	 * <code>true</code> if <code>secret</code> is null or its text is empty (or cannot be
	 * revealed).
	 */
	public static boolean isEmpty(Secret secret) {
		if (secret == null) {
			return true;
		}
		try {
			char[] chars = secret.getChars();
			boolean empty = chars.length == 0;
			Arrays.fill(chars, '\0');
			return empty;
		} catch (GeneralSecurityException e) {
			return true;
		}
	}

	private CryptoTools() {
	}

}
