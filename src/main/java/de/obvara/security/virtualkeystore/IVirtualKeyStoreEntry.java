package de.obvara.security.virtualkeystore;

import java.security.cert.X509Certificate;

/**
 * An entry of a {@link IVirtualKeyStore}: a certificate under an alias.
 */
public interface IVirtualKeyStoreEntry {

	public String getAlias();

	public X509Certificate getCertificate();

}
