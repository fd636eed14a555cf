package de.obvara.tools.preferences;

/**
 * An object that copies its state from and to its preferences on request.
 */
public interface IPreferencesSyncher {

	/**
	 * Set the state from the preferences.
	 */
	public void preferencesRestore();

	/**
	 * Write the state into the preferences.
	 */
	public void preferencesStore();

}
