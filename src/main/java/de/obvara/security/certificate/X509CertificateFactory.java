package de.obvara.security.certificate;

import de.obvara.security.certificate.common.JDKX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.JDKX509CRL;

import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Creates the certificate and CRL objects of this package from JDK objects or encodings.
 */
public class X509CertificateFactory {

	private static final X509CertificateFactory ACTIVE = new X509CertificateFactory();

	public static X509CertificateFactory get() {
		return ACTIVE;
	}

	protected X509CertificateFactory() {
		super();
	}

	private CertificateFactory getJDKFactory() {
		try {
			return CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
		} catch (CertificateException e) {
			// every JDK has the X.509 factory
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Read a DER or PEM encoded CRL.
	 */
	public IX509CRL createCRL(InputStream is) throws CRLException {
		return new JDKX509CRL((X509CRL) getJDKFactory().generateCRL(is));
	}

	/**
	 * Read a DER or PEM encoded certificate.
	 */
	public IX509PublicKeyCertificate createPublicKeyCertificate(InputStream is) throws CertificateException {
		return createPublicKeyCertificate((X509Certificate) getJDKFactory().generateCertificate(is));
	}

	public IX509PublicKeyCertificate createPublicKeyCertificate(X509Certificate certificate) {
		return new JDKX509PublicKeyCertificate(certificate);
	}

}
