package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

import java.util.Iterator;

/**
 * A source of certificates (a token, a key store, a directory, ...).
 */
public interface ICertificateProvider {

	public boolean containsCertificate(IX509Certificate certificate);

	/**
	 * The certificates accepted by <code>filter</code>.
	 */
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter);

}
