package de.obvara.tools.digest;

import java.io.IOException;

/**
 * A digest (hash) value together with the name of its algorithm.
 */
public interface IDigest {

	/**
	 * The JCA name of the algorithm, like "SHA-256".
	 */
	public String getAlgorithmName();

	/**
	 * The hash value.
	 */
	public byte[] getBytes();

	/**
	 * The DER encoded DigestInfo (RFC 8017) of this digest.
	 */
	public byte[] getEncoded() throws IOException;

}
