package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.PublicKey;

/**
 * Base of the applications creating keys on the card and storing their certificates.
 */
public abstract class AbstractKeyManagementApp extends CardApplicationAdapter {

	protected AbstractKeyManagementApp() {
		super();
	}

	public abstract void generateKeyPair() throws CardApplicationException;

	/**
	 * The public key of the key pair, null if not known.
	 */
	public abstract PublicKey getPublicKey() throws CardApplicationException;

	public abstract byte[] sign(byte[] input) throws CardApplicationException;

	public abstract void writeCertificate(IX509PublicKeyCertificate certificate) throws CardApplicationException;

}
