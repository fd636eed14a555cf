package de.obvara.tools.string;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for common string operations.
 */
public class StringTools {

	/**
	 * The platform line separator.
	 */
	public static final String LS = System.lineSeparator();

	/**
	 * The replacement text for the character following a backslash in an
	 * escape sequence, for example 'n' maps to a line feed.
	 */
	public static final Map<Character, String> ESCAPES;

	static {
		Map<Character, String> escapes = new HashMap<>();
		escapes.put('b', "\b"); //$NON-NLS-1$
		escapes.put('f', "\f"); //$NON-NLS-1$
		escapes.put('n', "\n"); //$NON-NLS-1$
		escapes.put('r', "\r"); //$NON-NLS-1$
		escapes.put('t', "\t"); //$NON-NLS-1$
		escapes.put('\\', "\\"); //$NON-NLS-1$
		escapes.put('"', "\""); //$NON-NLS-1$
		escapes.put('\'', "'"); //$NON-NLS-1$
		ESCAPES = Collections.unmodifiableMap(escapes);
	}

	/**
	 * <code>true</code> if <code>value</code> is <code>null</code>, empty or
	 * consists of whitespace only.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * The string representation of <code>value</code>, the empty string for
	 * <code>null</code>.
	 */
	public static String safeString(Object value) {
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

}
