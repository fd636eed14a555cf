/*
 * Keeps one shared instance whose preferences node for signature validation is fetched from the
 * root preferences on first use and then reused.
 */
package com.cabaret.security.app.validation;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The settings of signature validation, e.g. the "qualificationSeverity".
 */
public class ValidationEnvironment implements IPreferencesSupport {

	private static final ValidationEnvironment ACTIVE = new ValidationEnvironment();

	public static ValidationEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	protected ValidationEnvironment() {
		super();
	}

	/**
	 * Synchronized so that concurrent first calls create and cache a single node.
	 */
	@Override
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot().node("de.obvara.prefs.security.validation"); //$NON-NLS-1$
		}
		return preferences;
	}

}
