/*
 * Decorates an AuthenticationStrategy so that NTLM is preferred on Windows. When the challenges
 * include NTLM and NTLM has not yet failed for that host, realm and scheme, select returns only an
 * NTLM option. Its credentials come from the context's credentials provider. Otherwise, and for
 * every other callback, the call is forwarded to the delegate. authFailed records the failing
 * scope, so a later select for the same scope falls back to the delegate.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.system.SystemTools;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthOption;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Lookup;
import org.apache.http.protocol.HttpContext;

/**
 * This strategy decorates the <tt>delegate</tt> authentication strategy, so
 * <tt>NTLM</tt> authentication can be selected on Windows operating systems.
 * 
 */
public class StandardAuthenticationStrategy implements AuthenticationStrategy {

	private final AuthenticationStrategy delegate;

	/**
	 * Holds one AuthScope per failed host, realm and scheme name, built the same way as in select
	 * so that contains() matches. Entries are only ever added.
	 */
	private Set<AuthScope> failedScopes = new HashSet<AuthScope>();

	public StandardAuthenticationStrategy(AuthenticationStrategy delegate) {
		this.delegate = delegate;
	}

	@Override
	public void authFailed(HttpHost authhost, AuthScheme authScheme,
			HttpContext context) {
		// The scope is recorded before the delegate is notified.
		failedScopes.add(new AuthScope(authhost, authScheme.getRealm(),
				authScheme.getSchemeName()));
		delegate.authFailed(authhost, authScheme, context);
	}

	@Override
	public void authSucceeded(HttpHost authhost, AuthScheme authScheme,
			HttpContext context) {
		delegate.authSucceeded(authhost, authScheme, context);
	}

	@Override
	public Map<String, Header> getChallenges(HttpHost authhost,
			HttpResponse response, HttpContext context)
			throws MalformedChallengeException {
		return delegate.getChallenges(authhost, response, context);
	}

	@Override
	public boolean isAuthenticationRequested(HttpHost authhost,
			HttpResponse response, HttpContext context) {
		return delegate.isAuthenticationRequested(authhost, response, context);
	}

	@Override
	public Queue<AuthOption> select(Map<String, Header> challenges,
			HttpHost authhost, HttpResponse response, HttpContext context)
			throws MalformedChallengeException {
		Queue<AuthOption> result = new LinkedList<AuthOption>();
		HttpClientContext clientContext = HttpClientContext.adapt(context);
		Lookup<AuthSchemeProvider> registry = clientContext
				.getAuthSchemeRegistry();
		CredentialsProvider credentialsProvider = clientContext
				.getCredentialsProvider();
		// on Windows check NTLM authentication challenge
		Set<String> schemeNames = challenges.keySet();
		// The challenge map is looked up by the lower-case name "ntlm".
		if (SystemTools.isWindows()) {
			String schemeName = AuthSchemes.NTLM.toLowerCase();
			if (schemeNames.contains(schemeName)) {
				// This scheme instance only parses the challenge to obtain the realm and scheme
				// name for the scope check.
				AuthSchemeProvider authSchemeProvider = registry
						.lookup(schemeName);
				AuthScheme scheme = authSchemeProvider.create(context);
				scheme.processChallenge(challenges.get(schemeName));
				AuthScope authScope = new AuthScope(authhost,
						scheme.getRealm(), scheme.getSchemeName());
				if (!failedScopes.contains(authScope)) {
					// The option gets a fresh NTLM scheme and the credentials stored for that
					// scope. Returning a queue with only this option means other offered schemes
					// are not tried while NTLM is still eligible.
					AuthSchemeProvider ntlmAuthSchemeProvider = registry
							.lookup(AuthSchemes.NTLM);
					result.add(new AuthOption(ntlmAuthSchemeProvider
							.create(context), credentialsProvider
							.getCredentials(authScope)));
					return result;
				}
			}
		}
		// This branch is reached off Windows, when no NTLM challenge is present, or when NTLM
		// already failed for this scope.
		return delegate.select(challenges, authhost, response, clientContext);
	}

}
