package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Identifies the cards of the products it knows.
 */
public interface ICardProductFactory {

	/**
	 * The product of the card of <code>connection</code>, or null if it is none of this
	 * factory's.
	 */
	ICardProduct createCardProduct(ICardConnection connection) throws CardApplicationException;

}
