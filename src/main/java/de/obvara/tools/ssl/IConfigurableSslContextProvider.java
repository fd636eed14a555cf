package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Creates SSL contexts with the key managers of a configured {@link IKeyManagerProvider}.
 */
public interface IConfigurableSslContextProvider {

	/**
	 * A new TLS context with the configured key managers and the platform's trust managers.
	 */
	public SSLContext createSslContext() throws GeneralSecurityException, IOException;

	/**
	 * @param keyManagerProvider
	 *            the provider of the client keys, null for none
	 */
	public void setKeyManagerProvider(IKeyManagerProvider keyManagerProvider);

}
