package de.obvara.security.smartcard.card;

import java.util.List;

/**
 * The card terminals of the system, as the smartcard service (PC/SC) reports them.
 */
public interface ICardSystem {

	/**
	 * The terminals currently attached. A terminal keeps its object while it stays attached;
	 * terminals that are gone are disposed.
	 */
	public List<ICardTerminal> getCardTerminals() throws CardException;

	/**
	 * Wait until a card is inserted or removed, or a terminal comes or goes.
	 * 
	 * @param timeoutMillis
	 *            The maximum time to wait, 0 to wait without limit.
	 * @return false if the time ran out without a change.
	 */
	public boolean waitForChange(long timeoutMillis) throws CardException;

}
