package de.obvara.tools.lang;

/**
 * Helper for basic language operations.
 */
public class LangTools {

	/**
	 * <code>true</code> if both are <code>null</code> or
	 * <code>a.equals(b)</code>.
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

}
