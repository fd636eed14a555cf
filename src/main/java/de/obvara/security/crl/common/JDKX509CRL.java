package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;

import java.security.cert.X509CRL;

/**
 * A CRL on a JDK {@link X509CRL}.
 */
public class JDKX509CRL implements IX509CRL {

	private final X509CRL crl;

	public JDKX509CRL(X509CRL crl) {
		super();
		this.crl = crl;
	}

	@Override
	public X509CRL getX509CRL() {
		return crl;
	}

}
