/*
 * Describes one application type on a card: its type, the card info it belongs to and its
 * bindings. Its factory method produces the application for a connection and a product.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.List;

public interface ICardApplicationInfo<T extends ICardApplication> {

	void addBinding(CardApplicationBinding binding);

	T createCardApplication(ICardConnection connection,
			ICardProduct cardProduct) throws CardApplicationException;

	List<CardApplicationBinding> getBindings();

	Class<T> getCardApplicationType();

	ICardInfo getCardInfo();

}
