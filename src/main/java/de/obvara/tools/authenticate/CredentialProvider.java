package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.http.authenticate.HttpCredentialScope;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The active credential provider, and the default one: it asks the JDK's default
 * {@link Authenticator} (installed with {@link Authenticator#setDefault(Authenticator)}) for the
 * user name and password of an {@link HttpCredentialScope}, and keeps each credential it got until
 * it is removed. Without a default authenticator there are no credentials.
 */
public class CredentialProvider implements ICredentialProvider, ICredentialStore {

	private static volatile ICredentialProvider ACTIVE = new CredentialProvider();

	public static ICredentialProvider get() {
		return ACTIVE;
	}

	/**
	 * Install <code>provider</code> as the active credential provider.
	 */
	public static void set(ICredentialProvider provider) {
		ACTIVE = provider;
	}

	private final Map<Object, ICredential> credentials = new ConcurrentHashMap<>();

	protected CredentialProvider() {
		super();
	}

	@Override
	public ICredential getCredential(Object scope) {
		ICredential credential = credentials.get(scope);
		if (credential == null) {
			credential = requestCredential(scope);
			if (credential != null) {
				credentials.put(scope, credential);
			}
		}
		return credential;
	}

	@Override
	public void removeCredential(Object scope) {
		credentials.remove(scope);
	}

	/**
	 * Ask the default authenticator for the credential of <code>scope</code>; null for scopes other
	 * than {@link HttpCredentialScope}.
	 */
	protected ICredential requestCredential(Object scope) {
		if (!(scope instanceof HttpCredentialScope)) {
			return null;
		}
		HttpCredentialScope httpScope = (HttpCredentialScope) scope;
		PasswordAuthentication authentication = Authenticator.requestPasswordAuthentication(httpScope.getHost(),
				null, httpScope.getPort(), "http", httpScope.getRealm(), httpScope.getScheme()); //$NON-NLS-1$
		if (authentication == null) {
			return null;
		}
		char[] password = authentication.getPassword();
		Secret secret = Secret.hide(password);
		Arrays.fill(password, '\0');
		return new UserPasswordCredential(authentication.getUserName(), secret);
	}

}
