/*
 * Holds the remote-signature service endpoints and the signature hash algorithm as preferences,
 * and each constructor publishes its instance through the static get() accessor. The constructor
 * registers itself as active and then restores its fields. Restoring lazily creates the preference
 * node, first writing the built-in defaults into its DEFAULT-restricted view, then reads each key
 * with the current field value as fallback. preferencesStore writes the fields back under the same
 * keys, so a setter change reaches the preferences only after a store call.
 */
package de.obvara.security.device.bnotk.common;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

public class BNotKEnvironment implements IPreferencesSupport, IPreferencesSyncher {
	/**
	 * Static, so a later constructed environment replaces the earlier one for every caller of
	 * get(); it stays null until the first constructor runs.
	 */
	private static BNotKEnvironment ACTIVE;

	public static BNotKEnvironment get() {
		return ACTIVE;
	}

	protected static void set(BNotKEnvironment active) {
		BNotKEnvironment.ACTIVE = active;
	}

	public static final String PREF_IDPURL = "idpUrl";

	public static final String PREF_KEYMANAGERURL = "keyManagerUrl";

	public static final String PREF_SSAURL = "ssaUrl";

	public static final String PREF_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm";

	private IPreferences preferences;

	private String idpUrl;

	private String keyManagerUrl;

	private String ssaUrl;

	private String signatureHashAlgorithm;

	public BNotKEnvironment() {
		super();

		set(this);
		install();
	}

	protected IPreferences createPreferences() {
		IPreferences tree = PreferencesFactory.get().getRoot();
		IPreferences node = tree.node(getPreferencesName());
		// Defaults are written into the DEFAULT-restricted view on each creation, but the
		// unrestricted node is what gets cached and read.
		preferencesInit(node.restrict("DEFAULT"));
		return node;
	}

	public String getIdpUrl() {
		return idpUrl;
	}

	public String getKeyManagerUrl() {
		return keyManagerUrl;
	}

	public final IPreferences getPreferences() {
		if (this.preferences == null) {
			this.preferences = createPreferences();
		}
		return this.preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.bnotk"; //$NON-NLS-1$
	}

	public String getSignatureHashAlgorithm() {
		return signatureHashAlgorithm;
	}

	public String getSsaUrl() {
		return ssaUrl;
	}

	protected void install() {
		preferencesRestore();
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_IDPURL, "https://login.bnotk.de/auth/realms/RemoteSignature");
		preferences.put(PREF_KEYMANAGERURL, "https://eid.bnotk.de/KeyManager");
		preferences.put(PREF_SSAURL, "https://eid.bnotk.de/ServerSigningApplication");
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, "SHA512");
	}

	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		// On the first restore every field is still null, so the fallback is null and the values
		// come only from the preference node.
		setIdpUrl(preferences.get(PREF_IDPURL, getIdpUrl()));
		setKeyManagerUrl(preferences.get(PREF_KEYMANAGERURL, getKeyManagerUrl()));
		setSsaUrl(preferences.get(PREF_SSAURL, getSsaUrl()));
		setSignatureHashAlgorithm(preferences.get(PREF_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm()));
	}

	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		preferences.put(PREF_IDPURL, getIdpUrl());
		preferences.put(PREF_KEYMANAGERURL, getKeyManagerUrl());
		preferences.put(PREF_SSAURL, getSsaUrl());
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm());
	}

	public void setIdpUrl(String idpUrl) {
		this.idpUrl = idpUrl;
	}

	public void setKeyManagerUrl(String keyManagerUrl) {
		this.keyManagerUrl = keyManagerUrl;
	}

	public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		this.signatureHashAlgorithm = signatureHashAlgorithm;
	}

	public void setSsaUrl(String ssaUrl) {
		this.ssaUrl = ssaUrl;
	}

}
