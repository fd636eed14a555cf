package de.obvara.security.smartcard.card;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A card terminal (reader).
 */
public interface ICardTerminal extends IAttributeSupport {

	/**
	 * A connection to the terminal itself (e.g. for control commands), with or without a card.
	 */
	public ICardConnection connectDirect() throws CardException;

	/**
	 * Release the terminal; it can't be used afterwards.
	 */
	public void dispose();

	/**
	 * The card in the terminal or null. The same card object is returned while the card stays
	 * inserted.
	 */
	public ICard getCard();

	public ICardSystem getCardSystem();

	public String getName();

	public EnumCardTerminalState getState();

	public boolean isDisposed();

}
