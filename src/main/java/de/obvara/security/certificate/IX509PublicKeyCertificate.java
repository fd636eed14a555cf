package de.obvara.security.certificate;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 public key certificate.
 */
public interface IX509PublicKeyCertificate extends IX509Certificate {

	public X500Principal getIssuer();

	/**
	 * The size of the public key in bits (the modulus length for RSA, the order length for EC).
	 */
	public int getKeyBitSize();

	public PublicKey getPublicKey();

	public BigInteger getSerialNumber();

	public X500Principal getSubject();

	/**
	 * The certificate as JDK object.
	 */
	public X509Certificate getX509Certificate();

}
