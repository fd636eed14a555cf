/*
 * Decides per certificate whether a lookup keeps it; true keeps it.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;

/**
 * Selects certificates.
 */
public interface IX509CertificateFilter {

	public boolean accept(IX509Certificate certificate);

}
