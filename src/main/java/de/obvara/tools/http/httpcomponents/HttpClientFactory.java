package de.obvara.tools.http.httpcomponents;

/**
 * Access to the configured {@link IHttpClientFactory}.
 */
@Deprecated
public class HttpClientFactory {

	/**
	 * Defaults to a StandardHttpClientFactory. set replaces it for every later get call, and a
	 * null argument is stored as is.
	 */
	private static IHttpClientFactory ACTIVE = new StandardHttpClientFactory();

	public static IHttpClientFactory get() {
		return ACTIVE;
	}

	/**
	 * Set an explicit {@link IHttpClientFactory} for the environment.
	 * 
	 * @param factory
	 *            The environment dependent factory
	 */
	public static void set(IHttpClientFactory factory) {
		ACTIVE = factory;
	}
}
