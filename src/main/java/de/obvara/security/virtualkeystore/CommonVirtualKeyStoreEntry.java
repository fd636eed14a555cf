package de.obvara.security.virtualkeystore;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A certificate entry of a virtual key store; JAXB binds the alias as attribute and the encoded
 * certificate as element "certificate".
 */
public class CommonVirtualKeyStoreEntry implements IVirtualKeyStoreEntry {

	private String alias;

	@XmlElement(name = "certificate")
	private byte[] encodedCertificate;

	/**
	 * The flag the entry was created with: true if it reaches no private key through a resolver.
	 */
	private final boolean noPrivateKeyResolver;

	public CommonVirtualKeyStoreEntry() {
		this(false);
	}

	public CommonVirtualKeyStoreEntry(boolean noPrivateKeyResolver) {
		super();
		this.noPrivateKeyResolver = noPrivateKeyResolver;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	/**
	 * @throws IllegalStateException
	 *             if the stored encoding is no certificate
	 */
	@Override
	@XmlTransient
	public X509Certificate getCertificate() {
		if (encodedCertificate == null) {
			return null;
		}
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509") //$NON-NLS-1$
					.generateCertificate(new ByteArrayInputStream(encodedCertificate));
		} catch (CertificateException e) {
			throw new IllegalStateException("invalid certificate in entry " + alias, e); //$NON-NLS-1$
		}
	}

	public boolean isNoPrivateKeyResolver() {
		return noPrivateKeyResolver;
	}

	@XmlAttribute(name = "alias")
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setCertificate(X509Certificate certificate) throws CertificateEncodingException {
		this.encodedCertificate = certificate == null ? null : certificate.getEncoded();
	}

}
