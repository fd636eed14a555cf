package de.obvara.tools.preferences;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.prefs.BackingStoreException;

/**
 * Helper for reading and writing typed values in {@link IPreferences}.
 */
public class PreferencesTools {

	private static final ILogger Log = LogTools.getLogger(PreferencesTools.class);

	/**
	 * The item of <code>meta</code> whose id is stored under <code>key</code>; the default item
	 * of <code>meta</code> if none or an unknown id is stored.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EnumItem> T getEnumItem(IPreferences preferences, EnumMeta meta, String key) {
		String id = preferences.get(key);
		EnumItem item = id == null ? null : meta.getItem(id);
		return (T) (item == null ? meta.getDefault() : item);
	}

	/**
	 * The secret stored (in the encoded form of {@link Secret#getEncoded()}) under
	 * <code>key</code>, or <code>defaultValue</code> if there is none or it can't be decoded.
	 */
	public static Secret getSecret(IPreferences preferences, String key, Secret defaultValue) {
		String encoded = preferences.get(key);
		if (encoded == null || encoded.isEmpty()) {
			return defaultValue;
		}
		try {
			return Secret.createFromEncoded(encoded);
		} catch (IllegalArgumentException e) {
			Log.log(Level.WARN, "preference '{}' holds no encoded secret", key); //$NON-NLS-1$
			return defaultValue;
		}
	}

	/**
	 * Put the values of <code>preferences</code> into <code>args</code>; each child node becomes
	 * a nested {@link IArgs} under its name, merged into one that is already there.
	 */
	public static void mergeArgs(IPreferences preferences, IArgs args) {
		try {
			for (String key : preferences.keys()) {
				args.put(key, preferences.get(key));
			}
			for (String name : preferences.childrenNames()) {
				Object value = args.get(name);
				IArgs childArgs = value instanceof IArgs ? (IArgs) value : Args.create();
				mergeArgs(preferences.node(name), childArgs);
				args.put(name, childArgs);
			}
		} catch (BackingStoreException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	/**
	 * If <code>target</code> shows no value for <code>key</code> and <code>source</code> does,
	 * the value is moved from <code>source</code> to <code>target</code>.
	 */
	public static void moveIfAbsent(IPreferences target, IPreferences source, String key) {
		if (target.get(key) != null) {
			return;
		}
		String value = source.get(key);
		if (value != null) {
			target.put(key, value);
			source.remove(key);
		}
	}

	/**
	 * Store the encoded form of <code>secret</code>; a null or empty secret removes the key.
	 */
	public static void putSecret(IPreferences preferences, String key, Secret secret) {
		if (secret == null || secret.equals(Secret.EMPTY)) {
			preferences.remove(key);
		} else {
			preferences.put(key, secret.getEncoded());
		}
	}

	/**
	 * Store <code>value</code>; a null or empty value removes the key.
	 */
	public static void putString(IPreferences preferences, String key, String value) {
		if (value == null || value.isEmpty()) {
			preferences.remove(key);
		} else {
			preferences.put(key, value);
		}
	}

}
