package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;

/**
 * A configurable predicate to allow or disallow matching products
 */
public abstract class CiPredicate {

	/**
	 * Returns true to allow the product and false to disallow it.
	 */
	public abstract boolean evaluate(ICardConnection connection,
			ICardProductFactory context, ICardProduct product);

}
