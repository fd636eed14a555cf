/*
 * Provides one shared filter that lets every certificate through, for lookups that must return
 * everything.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;

/**
 * Accepts every certificate.
 */
public class AllCertificateFilter implements IX509CertificateFilter {

	/**
	 * The one instance.
	 */
	public static final AllCertificateFilter UNIQUE = new AllCertificateFilter();

	/**
	 * Private so that UNIQUE stays the only instance.
	 */
	private AllCertificateFilter() {
		super();
	}

	@Override
	public boolean accept(IX509Certificate certificate) {
		return true;
	}

}
