package de.obvara.tools.system;

import java.util.Locale;

/**
 * Information on the operating system.
 */
public class SystemTools {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$

	public static boolean isLinux() {
		return OS_NAME.contains("linux"); //$NON-NLS-1$
	}

	public static boolean isMac() {
		return OS_NAME.contains("mac"); //$NON-NLS-1$
	}

	public static boolean isWindows() {
		return OS_NAME.contains("windows"); //$NON-NLS-1$
	}

}
