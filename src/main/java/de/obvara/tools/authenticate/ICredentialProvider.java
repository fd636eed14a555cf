package de.obvara.tools.authenticate;

/**
 * Provides the credential for a scope (e.g. an
 * {@link de.obvara.tools.http.authenticate.HttpCredentialScope}).
 */
public interface ICredentialProvider {

	/**
	 * The credential for <code>scope</code>, or null if there is none.
	 */
	public ICredential getCredential(Object scope);

}
