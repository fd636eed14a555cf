package de.obvara.tools.http.httpcomponents;

import org.apache.http.client.HttpClient;

/**
 * A factory to create new {@link HttpClient} instances. This is only a
 * convenience support interface.
 */
@Deprecated
public interface IHttpClientFactory {

	/**
	 * Create a new {@link HttpClient} instance.
	 * 
	 * @return The new instance
	 */
	HttpClient createHttpClient();

}
