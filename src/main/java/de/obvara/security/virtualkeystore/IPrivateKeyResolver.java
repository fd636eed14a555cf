package de.obvara.security.virtualkeystore;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * Reaches the private key of an identity entry. Implementations are JAXB bound classes; they are
 * stored with their class name (see {@link VirtualKeyStoreElementAdapter}).
 */
public interface IPrivateKeyResolver {

	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException;

	/**
	 * Set the entry the resolver belongs to.
	 */
	public void setParent(IVirtualKeyStoreIDEntry parent);

}
