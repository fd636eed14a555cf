package de.obvara.security.device.pkcs11.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonX509Principal;

import java.security.cert.X509Certificate;

/**
 * A certificate on a PKCS#11 token, with or without a private key. Its id is the key store alias.
 */
public class PKCS11Principal extends CommonX509Principal {

	private final X509Certificate certificate;

	private final boolean privateKey;

	public PKCS11Principal(PKCS11Device device, String alias, X509Certificate certificate, boolean privateKey) {
		super(device, alias);
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		return CertificateTools.wrapJDKCert(certificate);
	}

	@Override
	public PKCS11Device getDevice() {
		return (PKCS11Device) super.getDevice();
	}

	/**
	 * True if the token holds the private key of the certificate.
	 */
	public boolean hasPrivateKey() {
		return privateKey;
	}

}
