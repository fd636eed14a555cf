/*
 * Builds Apache HttpClient instances from settings collected through chained setters, each of
 * which returns this. The constructor first hands the builder to OSDependentConfigurationOutlet,
 * so values set by callers afterwards replace those defaults. build() turns the stored fields into
 * a RequestConfig, a proxy-aware route planner, interceptors and wrapped authentication strategies
 * on a fresh HttpClientBuilder. build() can be called again, and each client shares the same
 * interceptor, cookie store and credentials objects held here.
 */
package de.obvara.tools.http.httpcomponents;

import java.net.ProxySelector;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Lookup;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.client.TargetAuthenticationStrategy;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

/**
 * Standard utility builder to create apache http clients.
 */
public class StandardHttpClientBuilder {

	private Lookup<AuthSchemeProvider> authSchemeRegistry;

	/**
	 * In milliseconds, so 30000 is 30 seconds; socketTimeout below uses the same unit and default.
	 */
	private int connectTimeout = 30000;

	private CredentialsProvider credentialsProvider;

	private HostnameVerifier hostnameVerifier;

	/**
	 * Starts as an empty array so that build() can loop over it even when no interceptors were
	 * set.
	 */
	private HttpRequestInterceptor[] requestInterceptors = new HttpRequestInterceptor[] {};

	private HttpResponseInterceptor[] responseInterceptors = new HttpResponseInterceptor[] {};

	private int socketTimeout = 30000;

	private SSLContext sslContext;

	private CookieStore cookieStore;

	/**
	 * The outlet runs before any caller setter, so every setter called on the new instance
	 * overrides what the outlet chose.
	 */
	public StandardHttpClientBuilder() {
		// default configuration
		OSDependentConfigurationOutlet.get().configureClientBuilder(this);
	}

	public CloseableHttpClient build() {
		// Starting from a copy of DEFAULT keeps the library's other request settings and changes
		// only the two timeouts and the proxy scheme order, which tries NTLM first, then Digest,
		// then Basic.
		RequestConfig requestConfig = RequestConfig.copy(
				RequestConfig.DEFAULT).setConnectTimeout(connectTimeout)
				.setSocketTimeout(socketTimeout).

				setProxyPreferredAuthSchemes(
						Arrays.asList("NTLM", "Digest", "Basic")).

				build();
		// ProxySelector.getDefault() is read on each build, so a client picks up the JVM proxy
		// selector in place at that moment.
		HttpRoutePlanner routePlanner = new SystemDefaultRoutePlanner(
				ProxySelector.getDefault());
		HttpClientBuilder builder = HttpClientBuilder.create();
		// addInterceptorLast keeps the array order, so interceptors run in the order they were
		// passed to the setter.
		for (HttpRequestInterceptor httpRequestInterceptor : requestInterceptors) {
			builder = builder.addInterceptorLast(httpRequestInterceptor);
		}
		for (HttpResponseInterceptor httpResponseInterceptor : responseInterceptors) {
			builder = builder.addInterceptorLast(httpResponseInterceptor);
		}
		// The credential cleanup sees each response before the authentication exchange goes on.
		// Null fields are passed on as they are, leaving HttpClientBuilder's own defaults in effect.
		builder = builder
				.setRequestExecutor(new CredentialCleanupRequestExecutor())
				.setDefaultAuthSchemeRegistry(authSchemeRegistry)
				.setDefaultCredentialsProvider(credentialsProvider)
				.setDefaultRequestConfig(requestConfig)
				.setRoutePlanner(routePlanner)
				.setSSLHostnameVerifier(hostnameVerifier)
				.setSSLContext(sslContext)
				.setDefaultCookieStore(getCookieStore())
				.setProxyAuthenticationStrategy(
						new StandardAuthenticationStrategy(
								ProxyAuthenticationStrategy.INSTANCE))
				.setTargetAuthenticationStrategy(
						new StandardAuthenticationStrategy(
								TargetAuthenticationStrategy.INSTANCE));
		// Every call starts from a new HttpClientBuilder, so clients built earlier are not changed
		// by later setter calls.
		return builder.build();
	}

	/**
	 * build() reads the cookie store through this getter rather than the field, so an override of
	 * the getter decides which store the client uses.
	 */
	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public CredentialsProvider getCredentialsProvider() {
		return credentialsProvider;
	}

	public StandardHttpClientBuilder setAuthSchemeRegistry(
			Lookup<AuthSchemeProvider> authSchemeRegistry) {
		this.authSchemeRegistry = authSchemeRegistry;
		return this;
	}

	public StandardHttpClientBuilder setConnectTimeout(int connectTimeoutInMs) {
		this.connectTimeout = connectTimeoutInMs;
		return this;
	}

	public StandardHttpClientBuilder setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	public StandardHttpClientBuilder setCredentialsProvider(
			CredentialsProvider provider) {
		this.credentialsProvider = provider;
		return this;
	}

	/**
	 * Replaces the whole array rather than adding to it; a second call discards the interceptors
	 * from the first.
	 */
	public StandardHttpClientBuilder setRequestInterceptors(
			HttpRequestInterceptor... interceptors) {
		this.requestInterceptors = interceptors;
		return this;
	}

	public StandardHttpClientBuilder setResponseInterceptors(
			HttpResponseInterceptor... interceptors) {
		this.responseInterceptors = interceptors;
		return this;
	}

	public StandardHttpClientBuilder setSocketTimeout(int socketTimeoutInMs) {
		this.socketTimeout = socketTimeoutInMs;
		return this;
	}

	/**
	 * Set the SSL context used by the client, overriding any default
	 * supplied by <tt>OSDependentConfigurationOutlet</tt>.
	 * 
	 * @param context
	 */
	public final StandardHttpClientBuilder setSSLContext(SSLContext context) {
		this.sslContext = context;
		return this;
	}

	/**
	 * Set the SSL host name verifier used by the client, overriding any
	 * default supplied by <tt>OSDependentConfigurationOutlet</tt>.
	 * 
	 * @param verifier
	 * 
	 * @see javax.net.ssl.HostnameVerifier
	 */
	public final StandardHttpClientBuilder setSSLHostnameVerifier(
			HostnameVerifier verifier) {
		this.hostnameVerifier = verifier;
		return this;
	}
}
