package de.obvara.tools.http.authenticate;

import java.util.Objects;

/**
 * The scope an HTTP credential is valid for: host, port, realm and authentication scheme. Scopes
 * with equal parts are equal.
 */
public class HttpCredentialScope {

	private final String host;

	private final int port;

	private final String realm;

	private final String scheme;

	/**
	 * @param port
	 *            the port, -1 for any
	 * @param realm
	 *            the realm, may be null
	 * @param scheme
	 *            the authentication scheme (like "Basic"), may be null
	 */
	public HttpCredentialScope(String host, int port, String realm, String scheme) {
		super();
		this.host = host;
		this.port = port;
		this.realm = realm;
		this.scheme = scheme;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HttpCredentialScope)) {
			return false;
		}
		HttpCredentialScope other = (HttpCredentialScope) obj;
		return port == other.port && Objects.equals(host, other.host) && Objects.equals(realm, other.realm)
				&& (scheme == null ? other.scheme == null : scheme.equalsIgnoreCase(other.scheme));
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getRealm() {
		return realm;
	}

	public String getScheme() {
		return scheme;
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, port, realm);
	}

	@Override
	public String toString() {
		return scheme + " " + host + ":" + port + " realm '" + realm + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
