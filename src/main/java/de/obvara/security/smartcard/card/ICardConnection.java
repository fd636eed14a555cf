package de.obvara.security.smartcard.card;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.ITaskCallback;

import java.util.concurrent.Future;

/**
 * A connection to a card (or directly to a terminal).
 */
public interface ICardConnection extends ICardTransmitter, IAttributeSupport {

	/**
	 * Start a transaction (exclusive access for a sequence of commands). It is made in the
	 * background, waiting while another party has a transaction.
	 * 
	 * @param callback
	 *            Told when the transaction started or failed; may be null.
	 */
	public Future<Void> beginTransaction(ITaskCallback<Void> callback);

	/**
	 * Close the connection.
	 * 
	 * @param disposition
	 *            What to do with the card (PC/SC SCARD_LEAVE_CARD, SCARD_RESET_CARD, ...).
	 */
	public void close(int disposition) throws CardException;

	/**
	 * Send a control command to the terminal.
	 * 
	 * @param controlCode
	 *            The platform control code (e.g. from the terminal's feature list).
	 * @param receiveLength
	 *            The size of the buffer for the answer.
	 * @return The answer.
	 */
	public byte[] control(int controlCode, byte[] sendData, int offset, int length, int receiveLength)
			throws CardException;

	/**
	 * {@link #control(int, byte[], int, int, int)} with a reader function number that is mapped to
	 * the platform control code (SCARD_CTL_CODE).
	 * 
	 * @param type
	 *            The size of the buffer for the answer.
	 */
	public byte[] controlMapped(int controlCode, byte[] sendData, int offset, int length, int type)
			throws CardException;

	public void endTransaction() throws CardException;

	/**
	 * A terminal attribute (PC/SC SCARD_ATTR_*, see PCSCAttribute).
	 */
	public byte[] getAttrib(int attribute) throws CardException;

	/**
	 * The card, null for a direct connection to an empty terminal.
	 */
	public ICard getCard();

	public ICardTerminal getCardTerminal();

	/**
	 * The active protocol (PC/SC SCARD_PROTOCOL_T0 1, SCARD_PROTOCOL_T1 2).
	 */
	public int getProtocol();

	/**
	 * Query the card state (PC/SC SCARD_* state); fails if the card is no longer reachable.
	 */
	public int getStatus() throws CardException;

	public boolean isTransactionActive();

	/**
	 * true until the connection is closed.
	 */
	public boolean isValid();

	/**
	 * Connect again, e.g. after the card was reset by another party.
	 * 
	 * @param initialDisposition
	 *            What to do with the card first (PC/SC SCARD_LEAVE_CARD, SCARD_RESET_CARD, ...).
	 */
	public void reconnect(int initialDisposition) throws CardException;

}
