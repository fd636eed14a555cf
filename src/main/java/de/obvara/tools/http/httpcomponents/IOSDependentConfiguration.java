package de.obvara.tools.http.httpcomponents;

import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Installation of OS specific configuration at installation time
 * 
 */
public interface IOSDependentConfiguration {

	public void configureClientBuilder(StandardHttpClientBuilder builder);

	public void configureHttpClient(HttpClientBuilder builder);

	/**
	 * Only implementations returning true can be picked by OSDependentConfigurationOutlet.
	 */
	public boolean isSupported();
}
