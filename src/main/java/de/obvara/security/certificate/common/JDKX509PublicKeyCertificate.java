/*
 * Wraps a JDK X509Certificate, forwarding issuer, subject, serial number, key and encoding to it
 * and keeping attributes in a map of its own. Equality and hash code come from the wrapped
 * certificate alone, so two wrappers of the same certificate are equal even with different
 * attributes, and attributes set on one are not seen by the other.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.attribute.AttributeMap;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

import javax.security.auth.x500.X500Principal;

/**
 * A public key certificate on a JDK {@link X509Certificate}. Two are equal if their certificates
 * are equal; attributes don't count.
 */
public class JDKX509PublicKeyCertificate implements IX509PublicKeyCertificate {

	/**
	 * Attributes other code attaches, such as the principal a certificate belongs to; they take no
	 * part in equals or hashCode.
	 */
	private final AttributeMap attributes = new AttributeMap();

	private final X509Certificate certificate;

	public JDKX509PublicKeyCertificate(X509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JDKX509PublicKeyCertificate
				&& certificate.equals(((JDKX509PublicKeyCertificate) obj).certificate);
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public byte[] getEncoded() throws IOException {
		try {
			return certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			// Wraps the checked encoding failure so callers see the IOException the interface
			// declares.
			throw new IOException(e);
		}
	}

	@Override
	public X500Principal getIssuer() {
		return certificate.getIssuerX500Principal();
	}

	@Override
	public int getKeyBitSize() {
		// Measures the key by type: RSA modulus bits, EC group order bits, DSA prime p bits; e.g.
		// a 2048-bit RSA modulus gives 2048.
		PublicKey key = certificate.getPublicKey();
		if (key instanceof RSAKey) {
			return ((RSAKey) key).getModulus().bitLength();
		}
		if (key instanceof ECKey) {
			return ((ECKey) key).getParams().getOrder().bitLength();
		}
		if (key instanceof DSAKey) {
			return ((DSAKey) key).getParams().getP().bitLength();
		}
		// Other key types get 0, not an exception.
		return 0;
	}

	@Override
	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

	@Override
	public BigInteger getSerialNumber() {
		return certificate.getSerialNumber();
	}

	@Override
	public X500Principal getSubject() {
		return certificate.getSubjectX500Principal();
	}

	@Override
	public X509Certificate getX509Certificate() {
		return certificate;
	}

	@Override
	public int hashCode() {
		return certificate.hashCode();
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return certificate.getSubjectX500Principal().getName();
	}

}
