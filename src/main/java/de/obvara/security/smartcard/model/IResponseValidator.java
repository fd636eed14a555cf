package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Checks the status word of a response.
 */
public interface IResponseValidator {

	/**
	 * @throws CardApplicationException
	 *             the exception the status word of <code>response</code> to
	 *             <code>request</code> stands for
	 */
	void checkResponse(RequestAPDU request, ResponseAPDU response) throws CardApplicationException;

}
