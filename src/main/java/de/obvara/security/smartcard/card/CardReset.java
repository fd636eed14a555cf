package de.obvara.security.smartcard.card;

/**
 * The card was reset by another party; the connection state is lost.
 */
public class CardReset extends CardException {

	public CardReset(String message) {
		super(message);
	}

	public CardReset(String message, Throwable cause) {
		super(message, cause);
	}
}
