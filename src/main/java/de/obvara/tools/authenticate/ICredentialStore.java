package de.obvara.tools.authenticate;

/**
 * A credential provider that keeps the credentials it provided.
 */
public interface ICredentialStore {

	/**
	 * Forget the credential kept for <code>scope</code> (e.g. because it was rejected), so the next
	 * request for the scope gets a new one.
	 */
	public void removeCredential(Object scope);

}
