package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplicationFactory;

/**
 * A kind of card terminal that can be matched against a connection, and that acts as a factory for
 * its card applications.
 */
public interface ICardTerminalProduct extends ICardApplicationFactory {

	/**
	 * The bean role key to find a list of known card terminal products
	 */
	public static final String BEAN_ROLE_CARDTERMINALPRODUCT = "ICardTerminalProduct";

	/**
	 * Check if this implementation matches the given low level card connection.
	 * 
	 * @param connection
	 *            The implementations card connection.
	 * @return {@code true}, if this implementation is a product of the card
	 *         terminal that this {@code connection} targets.
	 */
	boolean accept(ICardConnection connection);

	/**
	 * Get the id of the supported card terminal.
	 * 
	 * @return The id of the supported card terminal.
	 */
	String getId();

	/**
	 * The name of this kind of card terminal.
	 * 
	 * @return The name of this kind of card terminal.
	 */
	String getName();

	/**
	 * The vendor of this kind of card terminal.
	 * 
	 * @return The vendor of this kind of card terminal.
	 */
	String getVendor();

}
