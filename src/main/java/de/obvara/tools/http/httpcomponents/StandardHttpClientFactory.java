/*
 * Deprecated factory that makes a new HttpClient on every createHttpClient call, using fixed
 * 30-second connect and socket timeouts, the system proxy selector and NTLM, Digest, Basic proxy
 * scheme order. Credentials come from the shared CredentialProvider, and the credential-cleanup
 * request executor is set. The OS-dependent outlet configures the builder last, so it can replace
 * any of these settings. Subclasses can override configureHttpClient to change the setup.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.authenticate.CredentialProvider;

import java.net.ProxySelector;
import java.util.Arrays;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

@Deprecated
public class StandardHttpClientFactory implements IHttpClientFactory {

	protected void configureHttpClient(HttpClientBuilder builder) {
		HttpRoutePlanner routePlanner = new SystemDefaultRoutePlanner(
				ProxySelector.getDefault());
		builder.setRoutePlanner(routePlanner);
		{
			RequestConfig requestConfig = RequestConfig.copy(
					RequestConfig.DEFAULT).setConnectTimeout(30000)
					.setSocketTimeout(30000).

					setProxyPreferredAuthSchemes(
							Arrays.asList("NTLM", "Digest", "Basic")).

					build();
			builder.setDefaultRequestConfig(requestConfig);
		}
		builder.setDefaultCredentialsProvider(new CredentialCredentialsProvider(
				CredentialProvider.get()));
		builder.setRequestExecutor(new CredentialCleanupRequestExecutor());
		// This runs after the settings above, so whatever the outlet sets replaces them.
		OSDependentConfigurationOutlet.get().configureHttpClient(builder);
	}

	@Override
	public HttpClient createHttpClient() {
		HttpClientBuilder builder = HttpClientBuilder.create();
		configureHttpClient(builder);
		return builder.build();
	}
}
