package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;

/**
 * Provides the key managers (the client keys) of an SSL context.
 */
public interface IKeyManagerProvider {

	public KeyManager[] getKeyManagers() throws GeneralSecurityException, IOException;

}
