package de.obvara.security.smartcard.model.app;

/**
 * A card application failed because the card was reset.
 */
public class CardApplicationCardReset extends CardApplicationException {

	public CardApplicationCardReset(String message, Throwable cause) {
		super(message, cause);
	}

	public CardApplicationCardReset(Throwable cause) {
		super(cause);
	}
}
