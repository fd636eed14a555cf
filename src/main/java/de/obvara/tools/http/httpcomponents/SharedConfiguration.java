/*
 * Configures both builder kinds with a CredentialCredentialsProvider bound to the provider that
 * CredentialProvider.get() returns at configuration time. Because isSupported always returns true,
 * this configuration serves as the general default.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.authenticate.CredentialProvider;

import org.apache.http.impl.client.HttpClientBuilder;

public class SharedConfiguration implements IOSDependentConfiguration {

	@Override
	public void configureClientBuilder(StandardHttpClientBuilder builder) {
		builder.setCredentialsProvider(new CredentialCredentialsProvider(
				CredentialProvider.get()));
	}

	@Override
	public void configureHttpClient(HttpClientBuilder builder) {
		builder
				.setDefaultCredentialsProvider(new CredentialCredentialsProvider(
						CredentialProvider.get()));
	}

	@Override
	public boolean isSupported() {
		return true;
	}

}
