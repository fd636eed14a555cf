package de.obvara.security.smartcard.card;

/**
 * The card was removed or can't be reached.
 */
public class CardUnavailable extends CardException {

	public CardUnavailable(String message) {
		super(message);
	}

	public CardUnavailable(String message, Throwable cause) {
		super(message, cause);
	}
}
