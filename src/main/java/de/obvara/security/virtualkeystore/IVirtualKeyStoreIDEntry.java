package de.obvara.security.virtualkeystore;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * An identity entry: a certificate with the private key that belongs to it.
 */
public interface IVirtualKeyStoreIDEntry extends IVirtualKeyStoreEntry {

	/**
	 * True if the private key may be handed out by {@link #getPrivateKey(Secret)}.
	 */
	public boolean canExportKey();

	/**
	 * The private key, unlocked with <code>password</code>; null if the entry has none.
	 */
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException;

}
