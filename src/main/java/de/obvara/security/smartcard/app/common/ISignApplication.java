package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

/**
 * Signs with the key of the card holder certificate.
 */
public interface ISignApplication extends ICardHolderApplication {

	/**
	 * Sign <code>input</code>, after the PIN is verified if needed.
	 *
	 * @param input
	 *            a digest (DigestInfo or hash); data as it is for an authentication
	 * @return the signature (ECDSA: DER encoded)
	 */
	byte[] sign(byte[] input) throws CardApplicationException;

}
