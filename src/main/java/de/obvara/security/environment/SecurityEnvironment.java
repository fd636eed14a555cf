package de.obvara.security.environment;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;

import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The security environment of the program: registers the BouncyCastle provider, keeps secrets
 * (e.g. PINs) by id, and names the password provider to ask the user.
 * <p>
 * A secret is kept in memory, or stored (encoded) in the preferences if asked to persist it.
 */
public class SecurityEnvironment {

	private static final SecurityEnvironment ACTIVE = new SecurityEnvironment();

	static {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public static SecurityEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	/**
	 * The secrets kept in memory only, by id.
	 */
	private final Map<String, Secret> secrets = new HashMap<>();

	protected SecurityEnvironment() {
		super();
	}

	/**
	 * Forget the secret <code>id</code>, in memory and in the preferences.
	 */
	public synchronized void clearSecret(String id) {
		secrets.remove(id);
		getPreferences().remove(id);
	}

	public IPasswordProvider getPasswordProvider() {
		return PasswordProvider.get();
	}

	private synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot().node("de.obvara.prefs.security/secrets"); //$NON-NLS-1$
		}
		return preferences;
	}

	/**
	 * The secret <code>id</code>, or null if there is none.
	 */
	public synchronized Secret getSecret(String id) {
		Secret secret = secrets.get(id);
		if (secret != null) {
			return secret;
		}
		return PreferencesTools.getSecret(getPreferences(), id, null);
	}

	/**
	 * Keep <code>secret</code> as <code>id</code>; a null secret clears it (in memory, or in the
	 * preferences if persisting).
	 *
	 * @param persist
	 *            true to store it in the preferences, false to keep it in memory until the program
	 *            ends
	 */
	public synchronized void setSecret(String id, Secret secret, boolean persist) {
		if (persist) {
			secrets.remove(id);
			PreferencesTools.putSecret(getPreferences(), id, secret);
		} else if (secret == null) {
			secrets.remove(id);
		} else {
			// shadows a secret stored in the preferences
			secrets.put(id, secret);
		}
	}

}
