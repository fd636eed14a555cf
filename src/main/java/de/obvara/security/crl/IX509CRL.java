package de.obvara.security.crl;

import java.security.cert.X509CRL;

/**
 * An X.509 certificate revocation list.
 */
public interface IX509CRL {

	/**
	 * The CRL as JDK object.
	 */
	public X509CRL getX509CRL();

}
