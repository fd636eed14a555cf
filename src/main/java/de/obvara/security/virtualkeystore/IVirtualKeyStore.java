package de.obvara.security.virtualkeystore;

import java.util.List;

/**
 * A key store kept as an XML document: entries with a certificate each, where identity entries
 * also reach their private key (see {@link IVirtualKeyStoreIDEntry}).
 */
public interface IVirtualKeyStore {

	public boolean containsAlias(String alias);

	/**
	 * The entries in the order they were added.
	 */
	public List<IVirtualKeyStoreEntry> getEntries();

}
