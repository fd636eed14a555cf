package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A factory interface to create card application specific implementations of
 * {@link ICardApplication}.
 */
public interface ICardApplicationFactory {

	/**
	 * Create an application instance on base of the given connection.
	 * 
	 * @param cardConnection
	 *            The connection used to access the card
	 * @param cardApplicationType
	 *            The type interface
	 * 
	 * @return An instance of the requested application for the given
	 *         connection.
	 * @throws CardApplicationException
	 */
	<T extends ICardApplication> T createCardApplication(
			ICardConnection cardConnection, Class<T> cardApplicationType)
			throws CardApplicationException;
}
