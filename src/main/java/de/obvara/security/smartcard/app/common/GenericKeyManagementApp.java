/*
 * Declares key management without supporting it: generating a key pair, signing and writing a
 * certificate each throw CardApplicationException, and getPublicKey returns null, so callers must
 * handle both outcomes.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.PublicKey;

public class GenericKeyManagementApp extends AbstractKeyManagementApp {

	@Override
	public void generateKeyPair() throws CardApplicationException {
		throw new CardApplicationException("not implemented");
	}

	@Override
	public PublicKey getPublicKey() throws CardApplicationException {
		return null;
	}

	@Override
	public byte[] sign(byte[] input) throws CardApplicationException {
		throw new CardApplicationException("not implemented");
	}

	@Override
	public void writeCertificate(IX509PublicKeyCertificate certificate)
			throws CardApplicationException {
		throw new CardApplicationException("not implemented");
	}

}
