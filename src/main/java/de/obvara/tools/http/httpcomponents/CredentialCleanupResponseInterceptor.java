/*
 * Drops rejected credentials after a 401 or 407 response so that the next attempt does not reuse
 * them. It acts only when the context's credentials provider is a CredentialCredentialsProvider,
 * because its ICredentialProvider is the credential source. From the completed auth scheme and the
 * challenged host it builds an HttpCredentialScope. It resolves the host name to its canonical
 * form, in the same way CredentialCredentialsProvider.getCredentials does, so both classes address
 * the same scope. The interceptor removes that scope from a credential store, asks the provider
 * again, and resets the auth state when a new credential is available.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthState;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * A {@link HttpResponseInterceptor} that invalidates cached credentials.
 */
public class CredentialCleanupResponseInterceptor implements
		HttpResponseInterceptor {

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public void process(final HttpResponse response, final HttpContext context)
			throws HttpException, IOException {
		CredentialsProvider credentialsProvider = (CredentialsProvider) context
				.getAttribute(ClientContext.CREDS_PROVIDER);
		// Any other provider has no ICredentialProvider to consult, so the response passes through
		// untouched.
		if (!(credentialsProvider instanceof CredentialCredentialsProvider)) {
			return;
		}
		ICredentialProvider cp = ((CredentialCredentialsProvider) credentialsProvider)
				.getCredentialProvider();
		String stateAttribute;
		String hostAttribute;
		// A 401 selects the target auth state and target host, and a 407 selects the proxy ones;
		// every other status returns at once.
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_UNAUTHORIZED:
			stateAttribute = ClientContext.TARGET_AUTH_STATE;
			hostAttribute = ExecutionContext.HTTP_TARGET_HOST;
			break;
		case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
			stateAttribute = ClientContext.PROXY_AUTH_STATE;
			hostAttribute = ExecutionContext.HTTP_PROXY_HOST;
			break;
		default:
			return;
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "Authentication requested. stateAttr:'"
					+ stateAttribute + "', hostAttr:'" + hostAttribute + "'");
		}
		AuthState authState = (AuthState) context
				.getAttribute(stateAttribute);
		AuthScheme scheme = authState.getAuthScheme();
		// Cleanup runs only when a scheme finished its exchange and the server still answered 401
		// or 407. A missing or unfinished scheme returns early.
		if (scheme == null || !scheme.isComplete()) {
			return;
		}
		// HttpClient 4.5 does not set HTTP_PROXY_HOST; the proxy is taken from the route.
		HttpHost host = hostAttribute == ExecutionContext.HTTP_PROXY_HOST ? HttpClientContext
				.adapt(context).getHttpRoute().getProxyHost() : (HttpHost) context.getAttribute(hostAttribute);
		String hostName;
		// Canonicalising the name lets the scope match the one used for lookup. If the host can't
		// be resolved, the name as given is used instead.
		try {
			hostName = InetAddress.getByName(host.getHostName())
					.getCanonicalHostName();
		} catch (UnknownHostException e) {
			hostName = host.getHostName();
		}
		HttpCredentialScope httpCredentialsScope = new HttpCredentialScope(
				hostName, host.getPort(), scheme.getRealm(), scheme
						.getSchemeName());
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "Request authentication for "
					+ httpCredentialsScope);
		}
		// Removing the entry first keeps the following lookup from returning the same rejected
		// entry from the store. Providers that are not stores are only queried again.
		if (cp instanceof ICredentialStore) {
			((ICredentialStore) cp).removeCredential(httpCredentialsScope);
		}
		ICredential credential = cp.getCredential(httpCredentialsScope);
		// Resetting the auth state lets the client start a fresh authentication with the
		// credential now available. When none is found, the state is left as it is.
		if (credential != null) {
			authState.reset();
		}
	}

}
