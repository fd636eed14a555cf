/*
 * Answers HttpClient credential requests from an ICredentialProvider. Each AuthScope becomes an
 * HttpCredentialScope with a canonical host name, port, realm and scheme. The credential found is
 * turned into an NTCredentials or a UsernamePasswordCredentials. With no provider given, the
 * global CredentialProvider.get() is consulted on each call. The adapter is read-only:
 * setCredentials and clear always throw.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;

/**
 * A {@link CredentialsProvider} implementation using the configured
 * {@link ICredentialProvider} to retrieve credentials for a request.
 * 
 */
public class CredentialCredentialsProvider implements CredentialsProvider {

	private static final ILogger Log = PACKAGE.Log;

	private final ICredentialProvider credentialProvider;

	/**
	 * A null provider means every lookup falls back to CredentialProvider.get().
	 */
	public CredentialCredentialsProvider() {
		this(null);
	}

	public CredentialCredentialsProvider(ICredentialProvider credentialProvider) {
		super();
		this.credentialProvider = credentialProvider;
	}

	/**
	 * Credentials live only in the ICredentialProvider, so they cannot be cleared through
	 * HttpClient.
	 */
	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The fallback is fetched on each call, not stored in the field.
	 */
	public ICredentialProvider getCredentialProvider() {
		if (credentialProvider == null) {
			return CredentialProvider.get();
		}
		return credentialProvider;
	}

	@Override
	public Credentials getCredentials(AuthScope authscope) {
		String hostName = authscope.getHost();
		try {
			// Using the canonical name makes an alias and its canonical name resolve to the same
			// scope. If resolution fails, the host from the AuthScope is kept.
			InetAddress inetAddress = InetAddress.getByName(hostName);
			hostName = inetAddress.getCanonicalHostName();
		} catch (UnknownHostException e) {
			// keep using the hostname given in the authscope
		}
		String scheme = authscope.getScheme();
		HttpCredentialScope scope = new HttpCredentialScope(hostName,
				authscope.getPort(), authscope.getRealm(), scheme);
		ICredential credential = getCredentialProvider().getCredential(scope);
		return mapCredential(credential, scheme);
	}

	/**
	 * Null maps to null, and a UserPasswordCredential maps to HttpClient credentials with its
	 * password decoded. Every other credential type is logged as unsupported and yields null.
	 */
	protected Credentials mapCredential(ICredential credential, String scheme) {
		if (credential == null) {
			return null;
		}
		if (credential instanceof UserPasswordCredential) {
			UserPasswordCredential upCredential = (UserPasswordCredential) credential;
			String userName = upCredential.getUser();
			String password;
			try {
				password = CryptoTools.getString(upCredential.getPassword());
			} catch (GeneralSecurityException e) {
				Log.log(Level.SEVERE, "cannot decode password for user '" + userName
						+ "': " + e);
				// A password that can't be decoded is logged. The credential is still returned,
				// with a null password.
				password = null;
			}
			// For example, the scheme "ntlm" with a plain UserPasswordCredential gives
			// NTCredentials with an empty domain. An NTCredential always gives NTCredentials
			// carrying its domain. The workstation is always empty.
			boolean ntlm = AuthSchemes.NTLM.equalsIgnoreCase(scheme);
			String domain = "";
			String workstation = "";
			if (credential instanceof NTCredential) {
				ntlm = true;
				NTCredential ntCredential = (NTCredential) credential;
				domain = ntCredential.getDomain();
			}
			if (ntlm) {
				return new NTCredentials(userName, password, workstation,
						domain);
			} else {
				return new UsernamePasswordCredentials(userName, password);
			}
		}
		Log.log(Level.SEVERE, "unsupported credential '" + credential.getClass()
				+ "'");
		return null;
	}

	/**
	 * Credentials come only from the configured provider; HttpClient cannot register its own.
	 */
	@Override
	public void setCredentials(AuthScope authscope, Credentials credentials) {
		throw new UnsupportedOperationException();
	}
}
