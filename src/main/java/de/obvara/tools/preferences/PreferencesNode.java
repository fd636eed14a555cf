/*
 * Each node holds one slash path and one scope, and passes every read, write and removal to the
 * shared factory with those two values. Reads in the user scope fall back to the default scope,
 * both for single values and for key lists. node() keeps the factory and scope and extends the
 * path, while restrict() keeps the path and swaps the scope. IOExceptions from clearing, saving
 * and removing nodes are rethrown as BackingStoreException.
 */
package de.obvara.tools.preferences;

import java.io.IOException;
import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 * A view on one node path and scope of a {@link PreferencesFactory}. The user's view falls back to
 * the "DEFAULT" scope when reading.
 */
class PreferencesNode implements IPreferences {

	/**
	 * Shared with every node derived by node() or restrict().
	 */
	private final PreferencesFactory factory;

	/**
	 * "" for the root, "/a/b" below.
	 */
	private final String path;

	private final String scope;

	PreferencesNode(PreferencesFactory factory, String path, String scope) {
		super();
		this.factory = factory;
		this.path = path;
		this.scope = scope;
	}

	@Override
	public IPreferences[] children() throws BackingStoreException {
		String[] names = childrenNames();
		IPreferences[] result = new IPreferences[names.length];
		for (int i = 0; i < names.length; i++) {
			// Children keep this node's scope.
			result[i] = node(names[i]);
		}
		return result;
	}

	@Override
	public String[] childrenNames() throws BackingStoreException {
		// Child names depend on the path only, not on the scope.
		return factory.childrenNames(path).toArray(new String[0]);
	}

	@Override
	public void clear() throws BackingStoreException {
		try {
			factory.clear(scope, path);
		} catch (IOException e) {
			throw new BackingStoreException(e);
		}
	}

	@Override
	public void flush() throws BackingStoreException {
		try {
			// Saves through the factory as a whole, not just this node.
			factory.save();
		} catch (IOException e) {
			throw new BackingStoreException(e);
		}
	}

	@Override
	public String get(String key) {
		return get(key, null);
	}

	@Override
	public String get(String key, String defaultValue) {
		String value = factory.read(scope, path, key);
		// A value missing in the user scope is looked up in the default scope; other scopes get no
		// fallback.
		if (value == null && PreferencesFactory.SCOPE_USER.equals(scope)) {
			value = factory.read(PreferencesFactory.SCOPE_DEFAULT, path, key);
		}
		return value == null ? defaultValue : value;
	}

	@Override
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);
		if ("true".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return true;
		}
		// Matching ignores case; any other text, such as "yes" or "1", yields defaultValue.
		if ("false".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return false;
		}
		return defaultValue;
	}

	@Override
	public double getDouble(String key, double defaultValue) {
		try {
			String value = get(key);
			return value == null ? defaultValue : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public int getInt(String key) {
		return getInt(key, 0);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		try {
			String value = get(key);
			// Whitespace is trimmed, so " 42 " gives 42; text such as "4.2" gives defaultValue.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public String[] keys() throws BackingStoreException {
		Set<String> keys = factory.keys(scope, path);
		if (PreferencesFactory.SCOPE_USER.equals(scope)) {
			// The set joins user and default keys, so a key found in both is listed once.
			keys.addAll(factory.keys(PreferencesFactory.SCOPE_DEFAULT, path));
		}
		return keys.toArray(new String[0]);
	}

	@Override
	public IPreferences node(String name) {
		StringBuilder childPath = new StringBuilder(path);
		// Empty segments are dropped: name "a//b/" below "/x" gives "/x/a/b", and an empty name
		// gives this node's own path.
		for (String segment : name.split("/")) { //$NON-NLS-1$
			if (!segment.isEmpty()) {
				childPath.append('/').append(segment);
			}
		}
		return new PreferencesNode(factory, childPath.toString(), scope);
	}

	@Override
	public boolean nodeExists(String name) throws BackingStoreException {
		// The cast holds because node() always returns a PreferencesNode.
		return factory.exists(((PreferencesNode) node(name)).path);
	}

	@Override
	public void put(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, double value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, String value) {
		factory.write(scope, path, key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	@Override
	public void remove(String key) {
		factory.write(scope, path, key, null);
	}

	@Override
	public void removeNode() throws BackingStoreException {
		try {
			factory.removeNode(path);
		} catch (IOException e) {
			throw new BackingStoreException(e);
		}
	}

	@Override
	public IPreferences restrict(String newScope) {
		// Same path seen in newScope; its reads fall back only if newScope is the user scope.
		return new PreferencesNode(factory, path, newScope);
	}

}
