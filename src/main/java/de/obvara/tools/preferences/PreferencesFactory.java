package de.obvara.tools.preferences;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The store of a preferences tree.
 * <p>
 * The user's values are kept in the file <code>preferences.properties</code> of a profile
 * directory and written on each change, so they survive a restart. Each entry of the file is
 * "&lt;node path&gt;//&lt;key&gt;", e.g. "/de.obvara.prefs.sampling/environment//inputDirectory".
 * Values of other scopes (e.g. "DEFAULT") are set by the program on each start and live in memory
 * only.
 */
public class PreferencesFactory {

	private static final ILogger Log = LogTools.getLogger(PreferencesFactory.class);

	static final String SCOPE_DEFAULT = "DEFAULT"; //$NON-NLS-1$

	/**
	 * The scope of the user's own values.
	 */
	static final String SCOPE_USER = ""; //$NON-NLS-1$

	private static final String SEPARATOR = "//"; //$NON-NLS-1$

	private static PreferencesFactory Active;

	/**
	 * The factory on the profile directory of the {@link FileEnvironment}, created on first use.
	 */
	public static synchronized PreferencesFactory get() {
		if (Active == null) {
			Active = new PreferencesFactory(FileEnvironment.get().getProfileDir());
		}
		return Active;
	}

	private final File file;

	/**
	 * The values by scope, each by "&lt;node path&gt;//&lt;key&gt;".
	 */
	private final Map<String, Map<String, String>> values = new HashMap<>();

	/**
	 * Create a factory that keeps the user's values in <code>profileDir</code> and reads the
	 * values stored there before.
	 */
	public PreferencesFactory(File profileDir) {
		super();
		file = new File(profileDir, "preferences.properties"); //$NON-NLS-1$
		if (file.isFile()) {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				Log.log(Level.WARN, "can't read preferences '{}'", file, e); //$NON-NLS-1$
			}
			Map<String, String> user = scopeValues(SCOPE_USER);
			for (String name : properties.stringPropertyNames()) {
				user.put(name, properties.getProperty(name));
			}
		}
	}

	synchronized Set<String> childrenNames(String path) {
		Set<String> result = new TreeSet<>();
		String prefix = path + "/"; //$NON-NLS-1$
		for (Map<String, String> scope : values.values()) {
			for (String entry : scope.keySet()) {
				String nodePath = nodePath(entry);
				if (nodePath.startsWith(prefix)) {
					String rest = nodePath.substring(prefix.length());
					int index = rest.indexOf('/');
					result.add(index < 0 ? rest : rest.substring(0, index));
				}
			}
		}
		return result;
	}

	synchronized void clear(String scope, String path) throws IOException {
		scopeValues(scope).keySet().removeIf(entry -> nodePath(entry).equals(path));
		saveIfUser(scope);
	}

	synchronized boolean exists(String path) {
		if (path.isEmpty()) {
			return true;
		}
		for (Map<String, String> scope : values.values()) {
			for (String entry : scope.keySet()) {
				String nodePath = nodePath(entry);
				if (nodePath.equals(path) || nodePath.startsWith(path + "/")) { //$NON-NLS-1$
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The root node of the user's values.
	 */
	public IPreferences getRoot() {
		return new PreferencesNode(this, "", SCOPE_USER); //$NON-NLS-1$
	}

	synchronized Set<String> keys(String scope, String path) {
		Set<String> result = new TreeSet<>();
		String prefix = path + SEPARATOR;
		for (String entry : scopeValues(scope).keySet()) {
			if (entry.startsWith(prefix)) {
				result.add(entry.substring(prefix.length()));
			}
		}
		return result;
	}

	/**
	 * The node path of an entry; node names are never empty, so the first separator ends it.
	 */
	private String nodePath(String entry) {
		return entry.substring(0, entry.indexOf(SEPARATOR));
	}

	synchronized String read(String scope, String path, String key) {
		return scopeValues(scope).get(path + SEPARATOR + key);
	}

	synchronized void removeNode(String path) throws IOException {
		for (Map<String, String> scope : values.values()) {
			scope.keySet().removeIf(entry -> {
				String nodePath = nodePath(entry);
				return nodePath.equals(path) || nodePath.startsWith(path + "/"); //$NON-NLS-1$
			});
		}
		save();
	}

	/**
	 * Write the user's values to the file.
	 */
	synchronized void save() throws IOException {
		Properties properties = new Properties();
		properties.putAll(scopeValues(SCOPE_USER));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}

	private void saveIfUser(String scope) throws IOException {
		if (SCOPE_USER.equals(scope)) {
			save();
		}
	}

	private Map<String, String> scopeValues(String scope) {
		return values.computeIfAbsent(scope, k -> new HashMap<>());
	}

	/**
	 * Set or (with a null value) remove a value. A change of the user's values is written at once;
	 * a failure to write is logged.
	 */
	synchronized void write(String scope, String path, String key, String value) {
		String entry = path + SEPARATOR + key;
		if (value == null) {
			scopeValues(scope).remove(entry);
		} else {
			scopeValues(scope).put(entry, value);
		}
		try {
			saveIfUser(scope);
		} catch (IOException e) {
			Log.log(Level.WARN, "can't write preferences '{}'", file, e); //$NON-NLS-1$
		}
	}

}
