package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * Provides a password (or PIN), e.g. by asking the user.
 */
public interface IPasswordProvider {

	/**
	 * The password, or null if there is none (e.g. the user cancelled).
	 */
	public Secret getPassword();

}
