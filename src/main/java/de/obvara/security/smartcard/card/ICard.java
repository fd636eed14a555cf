package de.obvara.security.smartcard.card;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.ITaskCallback;

import java.util.concurrent.Future;

/**
 * A card inserted in a terminal. Its attributes live as long as the card stays inserted.
 */
public interface ICard extends IAttributeSupport {

	/**
	 * Connect to the card for this process alone.
	 * 
	 * @param protocolMask
	 *            The acceptable protocols (PC/SC SCARD_PROTOCOL_* bits).
	 */
	public ICardConnection connectExclusive(int protocolMask) throws CardException;

	/**
	 * Connect to the card shared with others. The connection is made in the background, waiting
	 * while another party holds the card exclusively.
	 * 
	 * @param protocolMask
	 *            The acceptable protocols (PC/SC SCARD_PROTOCOL_* bits).
	 * @param callback
	 *            Told the connection or the failure; may be null.
	 */
	public Future<ICardConnection> connectShared(int protocolMask, ITaskCallback<ICardConnection> callback);

	public ATR getAtr();

	public ICardTerminal getCardTerminal();

	/**
	 * true for a contactless card (as the reader presents it in the ATR, PC/SC part 3).
	 */
	public boolean isContactless();

}
