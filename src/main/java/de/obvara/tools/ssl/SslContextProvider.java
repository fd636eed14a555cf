package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * The shared SSL context provider, and the providers created from it. The contexts trust what the
 * platform trusts (the JDK's default trust managers).
 */
public class SslContextProvider implements IConfigurableSslContextProvider {

	private static final SslContextProvider ACTIVE = new SslContextProvider();

	public static SslContextProvider get() {
		return ACTIVE;
	}

	private volatile IKeyManagerProvider keyManagerProvider;

	protected SslContextProvider() {
		super();
	}

	/**
	 * A new provider with the settings of this one, to be configured on its own.
	 */
	public IConfigurableSslContextProvider createProvider() {
		SslContextProvider provider = new SslContextProvider();
		provider.setKeyManagerProvider(keyManagerProvider);
		return provider;
	}

	@Override
	public SSLContext createSslContext() throws GeneralSecurityException, IOException {
		IKeyManagerProvider provider = keyManagerProvider;
		KeyManager[] keyManagers = provider == null ? null : provider.getKeyManagers();
		SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
		// null trust managers: the platform's default trust managers
		context.init(keyManagers, null, null);
		return context;
	}

	@Override
	public void setKeyManagerProvider(IKeyManagerProvider keyManagerProvider) {
		this.keyManagerProvider = keyManagerProvider;
	}

}
