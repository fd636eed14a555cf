package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.tools.exception.ExceptionTools;

public class CardApplicationException extends Exception {

	/**
	 * <p>
	 * Improved constructor for {@link CardApplicationException} that returns or
	 * creates specific exceptions based on their cause.
	 * </p>
	 * 
	 * @param message
	 *          The new exception's message.
	 * @param cause
	 *          An original exception.
	 * @return A new exception or the cause itself, if it is a
	 *         {@link CardApplicationException}
	 */
	static public CardApplicationException create(String message,
			Throwable cause) {
		// Order matters: a CardApplicationException already in the chain is returned as is.
		// Otherwise CardReset is checked before CardUnavailable, and a plain wrapper comes last.
		CardApplicationException result = ExceptionTools.getFromChain(cause,
				CardApplicationException.class);
		if (result != null) {
			return result;
		}
		CardReset cardReset = ExceptionTools.getFromChain(cause, CardReset.class);
		if (cardReset != null) {
			return new CardApplicationCardReset(message, cardReset);
		}

		CardUnavailable cardUnavailable = ExceptionTools.getFromChain(cause,
				CardUnavailable.class);
		if (cardUnavailable != null) {
			return new CardApplicationCardUnavailable(message, cardUnavailable);
		}
		return new CardApplicationException(message, cause);
	}

	/**
	 * <p>
	 * Improved constructor for {@link CardApplicationException} that returns or
	 * creates specific exceptions based on their cause.
	 * </p>
	 * 
	 * @param cause
	 *          An original exception.
	 * @return A new exception or the cause itself, if it is a
	 *         {@link CardApplicationException}
	 */
	static public CardApplicationException create(Throwable cause) {
		// Same lookup order as the message variant, but the message comes from the matched cause.
		CardApplicationException result = ExceptionTools.getFromChain(cause,
				CardApplicationException.class);
		if (result != null) {
			return result;
		}
		CardReset cardReset = ExceptionTools.getFromChain(cause, CardReset.class);
		if (cardReset != null) {
			return new CardApplicationCardReset(cardReset);
		}

		CardUnavailable cardUnavailable = ExceptionTools.getFromChain(cause,
				CardUnavailable.class);
		if (cardUnavailable != null) {
			return new CardApplicationCardUnavailable(cardUnavailable);
		}
		return new CardApplicationException(cause);
	}

	public CardApplicationException() {
		super();
	}

	public CardApplicationException(String message) {
		super(message);
	}

	/**
	 * Protected, so callers that wrap a cause go through create and get the specific subtype.
	 */
	protected CardApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	protected CardApplicationException(Throwable t) {
		// The message is taken from the cause's localized text, so a null cause throws
		// NullPointerException here.
		super(t.getLocalizedMessage(), t);
	}
}
