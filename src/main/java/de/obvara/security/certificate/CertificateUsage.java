package de.obvara.security.certificate;

/**
 * What a certificate's key may be used for, as told by its key usage bits (RFC 5280: 0
 * digitalSignature, 1 nonRepudiation, 2 keyEncipherment, ...).
 */
public class CertificateUsage {

	private final boolean[] keyUsage;

	/**
	 * @param keyUsage
	 *            the key usage bits, e.g. of {@link java.security.cert.X509Certificate#getKeyUsage()}
	 */
	public CertificateUsage(boolean[] keyUsage) {
		super();
		this.keyUsage = keyUsage == null ? new boolean[0] : keyUsage.clone();
	}

	private boolean isSet(int bit) {
		return bit < keyUsage.length && keyUsage[bit];
	}

	/**
	 * True for keys of qualified (legally binding) signatures: non repudiation is set.
	 */
	public boolean isSignatureWithNonRepudiation() {
		return isSet(1);
	}

}
