package de.obvara.cloudsuite.gears.core.client;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ssl.SslContextProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The HTTP settings of a Gears client: the SSL context and the hostname verifier; null leaves the
 * client's own default.
 */
public class HttpConfiguration {

	/**
	 * Builds an {@link HttpConfiguration}.
	 */
	public static class Builder {

		private final HttpConfiguration configuration = new HttpConfiguration();

		public HttpConfiguration build() {
			return configuration;
		}

		public Builder sslContext(SSLContext sslContext) {
			configuration.sslContext = sslContext;
			return this;
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * The SSL context of the {@link SslContextProvider} and the JDK's hostname verifier.
	 */
	public static HttpConfiguration createDefault() throws GeneralSecurityException, IOException {
		HttpConfiguration configuration = builder().sslContext(SslContextProvider.get().createSslContext()).build();
		configuration.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		return configuration;
	}

	/**
	 * The argument <code>name</code>, null if it is missing.
	 * 
	 * @throws IllegalArgumentException
	 *             if it is no {@link HttpConfiguration}
	 */
	public static HttpConfiguration get(IArgs args, String name) {
		Object value = ArgTools.getObject(args, name, null);
		if (value == null || value instanceof HttpConfiguration) {
			return (HttpConfiguration) value;
		}
		throw ExceptionTools.argumentInvalid(name, "no HTTP configuration", null); //$NON-NLS-1$
	}

	private SSLContext sslContext;

	private HostnameVerifier hostnameVerifier;

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

}
