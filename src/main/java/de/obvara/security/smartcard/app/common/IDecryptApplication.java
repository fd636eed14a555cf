package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

/**
 * Deciphers with the key of the card holder certificate.
 */
public interface IDecryptApplication extends ICardHolderApplication {

	/**
	 * Decipher <code>input</code>, after the PIN is verified if needed.
	 *
	 * @param input
	 *            RSA: the cryptogram; EC: the X.509 encoded public key of the other party
	 * @return RSA: the plain data; EC: the shared secret
	 */
	byte[] decrypt(byte[] input) throws CardApplicationException;

}
