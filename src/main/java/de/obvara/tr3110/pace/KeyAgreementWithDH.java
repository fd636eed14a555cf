/*
 * Fills the KeyAgreementFunction contract for DH with every getter returning null and both setters
 * discarding their data. The nonce handling inherited from the base class stays available.
 */
package de.obvara.tr3110.pace;

import de.obvara.tr3110.asn1.PublicKey;

import java.security.GeneralSecurityException;

public class KeyAgreementWithDH extends KeyAgreementFunction {

	@Override
	public PublicKey getIccEphemeralPublicKeyASN1() {
		return null;
	}

	@Override
	public byte[] getIccEphemeralPublicKeyCompressed() {
		return null;
	}

	@Override
	public PublicKey getIfdEphemeralPublicKeyASN1() {
		return null;
	}

	@Override
	public byte[] getIfdEphemeralPublicKeyData() {
		return null;
	}

	@Override
	public byte[] getIfdMappingPublicKeyData()
			throws GeneralSecurityException {
		return null;
	}

	@Override
	public byte[] getSharedSecret() {
		return null;
	}

	/**
	 * The data is dropped, so the getters keep returning null afterwards.
	 */
	@Override
	public void setIccEphemeralPublicKey(byte[] data) {
	}

	@Override
	public void setIccMappingPublicKey(byte[] data) {
	}
}
