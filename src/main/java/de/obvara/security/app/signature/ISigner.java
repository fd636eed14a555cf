package de.obvara.security.app.signature;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * Signs digests with a key of a device.
 * <p>
 * A basic signer returns the plain signature value (e.g. a PKCS#1 signature of the DigestInfo),
 * other signers return a complete signature container of the {@link #getAdESFamily() AdES
 * family} asked for (e.g. a CMS for CAdES) over the digest.
 */
public interface ISigner extends ISecurityApplication {

	/**
	 * The parameters of the signature algorithm (e.g. for RSASSA-PSS), or null.
	 */
	public AlgorithmParameterSpec getAlgorithmParameterSpec();

	/**
	 * An upper estimate of the size of the signature (container) in bytes.
	 */
	public int getApproximatedContainerSize();

	/**
	 * The signature format family a non basic signer creates.
	 */
	public AdESFamily getAdESFamily();

	/**
	 * The certificate of the signer first, followed by its issuers as far as known; null before
	 * the authentication.
	 */
	public IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * The public key algorithm of the key, like "RSA" or "EC".
	 */
	public String getEncryptionAlgorithmName();

	public String getLabel();

	/**
	 * The name of the digest algorithm to use (like "SHA256"), or null for the caller's default.
	 */
	public String getPreferredHashAlgorithmName();

	/**
	 * The principal whose key signs, or null before the authentication.
	 */
	public IPrincipal getPrincipal();

	/**
	 * The names of the digest algorithms this signer can sign, like "SHA256".
	 */
	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * True if {@link #sign(byte[])} returns the plain signature value.
	 */
	public boolean isBasic();

	public void setAdESFamily(AdESFamily adESFamily);

	/**
	 * Limit the signatures per authentication; 0 for no limit.
	 */
	public void setRestrictionCount(int count);

	/**
	 * Limit the time an authentication lasts, in seconds; 0 for no limit.
	 */
	public void setRestrictionTime(int seconds);

	/**
	 * Sign a digest, given as DER encoded DigestInfo or as plain hash value; authenticates first
	 * if needed. A basic signer of a device's RSA key also signs an encoded block as long as the
	 * modulus (e.g. an EMSA-PSS encoding) as it is (raw RSA).
	 */
	public byte[] sign(byte[] digest) throws SecurityApplicationException;

}
