/*
 * Stand-in for the base of the signature provider environments of the DSign API of the
 * document-management system (host code, not part of this program): a provider's settings, kept
 * in the program's preferences under "com.talvora.d3.dsign/<provider name>".
 */
package com.talvora.d3.dsign.common;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The settings of a signature provider.
 */
public abstract class CommonProviderEnvironment {

	private IPreferences preferences;

	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot().node("com.talvora.d3.dsign/" + getProviderName());
		}
		return preferences;
	}

	protected abstract String getProviderName();

	/**
	 * The signing device, or null for the default.
	 */
	public abstract String getSignatureDevice();

	public boolean isShowAdvancedCertificate() {
		return getPreferences().getBoolean("showAdvancedCertificate", false);
	}

	public boolean isShowQualifiedCertificate() {
		return getPreferences().getBoolean("showQualifiedCertificate", false);
	}

	public boolean isShowValidationResultDialog() {
		return getPreferences().getBoolean("showValidationResultDialog", false);
	}

}
