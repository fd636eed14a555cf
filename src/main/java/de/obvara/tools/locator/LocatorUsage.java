package de.obvara.tools.locator;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Remembers the locator last used for a purpose (e.g. the folder last chosen in a dialog), kept
 * in the user's preferences.
 */
public class LocatorUsage {

	private static LocatorUsage Instance;

	public static synchronized LocatorUsage get() {
		if (Instance == null) {
			Instance = new LocatorUsage();
		}
		return Instance;
	}

	protected IPreferences getPreferences() {
		return PreferencesFactory.get().getRoot().node("de.obvara.prefs.locatorusage"); //$NON-NLS-1$
	}

	/**
	 * @return The full name of the locator last used for <code>usage</code> or null.
	 */
	public String getLastLocator(String usage) {
		return getPreferences().get(usage, null);
	}

	public void setLastLocator(String usage, ILocator locator) {
		getPreferences().put(usage, locator == null ? null : locator.getFullName());
	}

}
