package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.bean.BeanContainer;

/**
 * Finds the product of a card.
 */
public class CardProductTools {

	private static final Attribute ATTR_CARDPRODUCT = new Attribute("cardProduct"); //$NON-NLS-1$

	/**
	 * The product of the card of <code>connection</code>: the first a registered
	 * {@link ICardProductFactory} bean identifies, kept with the card.
	 *
	 * @throws CardApplicationException
	 *             if no factory knows the card
	 */
	public static ICardProduct getCardProduct(ICardConnection connection) throws CardApplicationException {
		ICard card = connection.getCard();
		synchronized (card) {
			ICardProduct product = (ICardProduct) card.getAttribute(ATTR_CARDPRODUCT);
			if (product != null) {
				return product;
			}
			for (ICardProductFactory factory : BeanContainer.get().lookupBeans(null, ICardProductFactory.class)) {
				product = factory.createCardProduct(connection);
				if (product != null) {
					card.setAttribute(ATTR_CARDPRODUCT, product);
					return product;
				}
			}
		}
		throw new CardApplicationException("no card product for ATR " + card.getAtr()); //$NON-NLS-1$
	}

	private CardProductTools() {
	}

}
