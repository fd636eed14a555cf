package de.obvara.security.smartcard.model;

/**
 * A way a private key is used: the operation of the security environment it is set for and the
 * algorithm reference.
 */
public interface IMechanism {

	/**
	 * The algorithm reference put into MSE SET, -1 if none is given.
	 */
	int getAlgorithmReference();

	/**
	 * "AT" (authentication: INTERNAL AUTHENTICATE), "DST" (digital signature: PSO COMPUTE
	 * DIGITAL SIGNATURE) or "CT" (confidentiality: PSO DECIPHER).
	 */
	String getOperation();

	/**
	 * True if the card adds (signature) or removes (decipher) the PKCS#1 padding itself.
	 */
	boolean isPadding();

}
