/*
 * Adds a card terminal to the base cardlet and keeps the card system in step with it; the terminal
 * name becomes the card context.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardTerminal;

/**
 * A {@link CardSystemCardlet} that takes a card terminal as card interface.
 * 
 */
public abstract class CardTerminalCardlet<R> extends CardSystemCardlet<R> {

	private ICardTerminal cardTerminal;

	public CardTerminalCardlet() {
		super();
	}

	public CardTerminalCardlet(ICardTerminal cardTerminal) {
		super(cardTerminal.getCardSystem());
		this.cardTerminal = cardTerminal;
	}

	@Override
	protected Object basicGetCardContext() {
		if (cardTerminal == null) {
			return "no card terminal";
		}
		return cardTerminal.getName();
	}

	public ICard getCard() {
		// Returns null when no terminal is set, rather than failing.
		if (cardTerminal == null) {
			return null;
		}
		return cardTerminal.getCard();
	}

	/**
	 * @return the cardTerminal
	 */
	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public String getCardTerminalName() {
		// Needs a terminal: with none set this throws NullPointerException, and so does
		// isReinerSCT.
		return getCardTerminal().getName();
	}

	protected boolean isReinerSCT() {
		// Lowercasing makes the two substring checks case-insensitive, so a name that contains
		// either word in any case matches.
		String s = getCardTerminalName().toLowerCase();
		return (s.contains("reiner") || s.contains("cyberjack"));
	}

	/**
	 * @param cardTerminal
	 *            the cardTerminal to set
	 */
	public void setCardTerminal(ICardTerminal cardTerminal) {
		this.cardTerminal = cardTerminal;
		if (cardTerminal == null) {
			setCardSystem(null);
		} else {
			setCardSystem(cardTerminal.getCardSystem());
		}
	}

}
