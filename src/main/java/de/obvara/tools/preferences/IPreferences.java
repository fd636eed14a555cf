package de.obvara.tools.preferences;

import java.util.prefs.BackingStoreException;

/**
 * A node in a tree of preferences, holding string values under keys.
 * <p>
 * A node obtained from {@link PreferencesFactory#getRoot()} reads and writes the user's own values;
 * where the user has no value, the value of the "DEFAULT" scope shows through. A node obtained by
 * {@link #restrict(String)} reads and writes only the values of that scope. The user's values are
 * kept in a file and survive a restart, the values of other scopes live in memory only.
 * <p>
 * Typed getters return their default when a value is missing or can not be parsed. Putting a null
 * value removes the key.
 */
public interface IPreferences {

	/**
	 * The child nodes of this node, see {@link #childrenNames()}.
	 */
	public IPreferences[] children() throws BackingStoreException;

	/**
	 * The names of the child nodes that hold a value in any scope, directly or below.
	 */
	public String[] childrenNames() throws BackingStoreException;

	/**
	 * Remove all keys of this node in its scope; the child nodes stay.
	 */
	public void clear() throws BackingStoreException;

	/**
	 * Write the user's values to the backing file. Changes are written at once anyway.
	 */
	public void flush() throws BackingStoreException;

	/**
	 * The value or null.
	 */
	public String get(String key);

	public String get(String key, String defaultValue);

	/**
	 * The value, false if missing.
	 */
	public boolean getBoolean(String key);

	public boolean getBoolean(String key, boolean defaultValue);

	public double getDouble(String key, double defaultValue);

	/**
	 * The value, 0 if missing.
	 */
	public int getInt(String key);

	public int getInt(String key, int defaultValue);

	/**
	 * The keys of this node with a value visible through this node.
	 */
	public String[] keys() throws BackingStoreException;

	/**
	 * The node at <code>path</code> relative to this one, in the same scope. A path may hold
	 * several names separated by "/". The node is created as needed.
	 */
	public IPreferences node(String path);

	/**
	 * True if the node at <code>path</code> (relative to this one) holds a value in any scope,
	 * directly or below.
	 */
	public boolean nodeExists(String path) throws BackingStoreException;

	public void put(String key, boolean value);

	public void put(String key, double value);

	public void put(String key, int value);

	public void put(String key, String value);

	public void putBoolean(String key, boolean value);

	/**
	 * Remove the value of <code>key</code> in the scope of this node. For the user's node, the
	 * "DEFAULT" value shows again.
	 */
	public void remove(String key);

	/**
	 * Remove this node with its children and their values in all scopes.
	 */
	public void removeNode() throws BackingStoreException;

	/**
	 * This node restricted to the values of <code>scope</code>, e.g. "DEFAULT".
	 */
	public IPreferences restrict(String scope);

}
