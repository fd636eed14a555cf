/*
 * Gives certificate providers a containsCertificate built on their own lookupCertificates, so
 * subclasses need only implement the lookup.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;

/**
 * Base of the certificate providers.
 */
public abstract class CommonCertificateProvider implements ICertificateProvider {

	/**
	 * True if one of the certificates equals <code>certificate</code>.
	 */
	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Walks all certificates through the accept-all filter and compares with equals; the first
		// match ends the loop.
		for (Iterator<IX509Certificate> it = lookupCertificates(AllCertificateFilter.UNIQUE); it.hasNext();) {
			if (it.next().equals(certificate)) {
				return true;
			}
		}
		return false;
	}

}
