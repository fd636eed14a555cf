/*
 * CiPredicate subclass whose evaluate receives the card connection, the product factory as context
 * and the candidate product.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;

/**
 * A predicate terminal for property comparison
 */
public class CiPropertyPredicate extends CiPredicate {

	public boolean evaluate(ICardConnection connection,
			ICardProductFactory context, ICardProduct product) {
		return false;
	}

}
