package de.obvara.tr3110.pace;

import de.obvara.tr3110.asn1.PublicKey;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

/**
 * Holds the steps of one PACE key agreement. The nonce is kept here, and the key material lives in
 * subclasses.
 */
public abstract class KeyAgreementFunction {

	private byte[] nonce;

	/**
	 * Gets the card's ephemeral public key (in ASN.1 representation).
	 * <p>
	 * ICC_key = g^y'
	 * 
	 * @return The card's ephemeral public key (in ASN.1 representation).
	 */
	public abstract PublicKey getIccEphemeralPublicKeyASN1();

	public abstract byte[] getIccEphemeralPublicKeyCompressed();

	/**
	 * Gets the device's ephemeral public key (in ASN.1 representation).
	 * <p>
	 * IFD_key = g^y
	 * 
	 * @return The device's ephemeral public key (in ASN.1 representation).
	 */
	public abstract PublicKey getIfdEphemeralPublicKeyASN1();

	/**
	 * Gets the data for the map nonce apdu of PACE.
	 * 
	 * @return The data for the map nonce apdu of PACE.
	 * @throws GeneralSecurityException
	 */
	public abstract byte[] getIfdEphemeralPublicKeyData()
			throws GeneralSecurityException;

	/**
	 * Gets the data for the general authenticate apdu of PACE.
	 * 
	 * @return The data for the general authenticate apdu of PACE.
	 * @throws GeneralSecurityException
	 */
	public abstract byte[] getIfdMappingPublicKeyData()
			throws GeneralSecurityException;

	/**
	 * Get the nonce used while mapping.
	 * 
	 * @return The nonce used while mapping.
	 */
	public byte[] getNonce() {
		// Returns the stored array itself, not a copy. It is null until setNonce is called.
		return nonce;
	}

	/**
	 * Reads the nonce as an unsigned big-endian number, so {0x80} gives 128, not -128. Throws
	 * NullPointerException if setNonce has not been called.
	 */
	protected BigInteger getNonceInteger() {
		return new BigInteger(1, nonce);
	}

	public abstract byte[] getSharedSecret();

	/**
	 * Sets the card's ephemeral public key.
	 * 
	 * @param data
	 *            the card's ephemeral public key.
	 */
	public abstract void setIccEphemeralPublicKey(byte[] data);

	/**
	 * Sets the card's mapping public key as returned from the mapping nonce
	 * apdu.
	 * <p>
	 * ICC_mapping_key = g^X
	 * 
	 * @param data
	 *            the card's mapping public key.
	 */
	public abstract void setIccMappingPublicKey(byte[] data);

	/**
	 * Set the nonce to be used while mapping.
	 * 
	 * @param nonce
	 *            the nonce to be used while mapping.
	 */
	public void setNonce(byte[] nonce) {
		// Stored as passed, without a copy, so later changes to the caller's array change the
		// mapping.
		this.nonce = nonce;
	}
}
