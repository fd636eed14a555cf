package de.obvara.security.smartcard.model.app;

/**
 * An exception indicating that the associated card is not ready to perform the
 * application request
 * 
 */
public class CardApplicationCardUnavailable extends CardApplicationException {

	/**
	 * Constructors mirror the base class; the message and cause variants are used by
	 * CardApplicationException.create.
	 */
	public CardApplicationCardUnavailable() {
		super();
	}

	public CardApplicationCardUnavailable(String message) {
		super(message);
	}

	/**
	 * Used by CardApplicationException.create when a CardUnavailable is found in the cause chain.
	 */
	public CardApplicationCardUnavailable(String message, Throwable cause) {
		super(message, cause);
	}

	public CardApplicationCardUnavailable(Throwable cause) {
		super(cause);
	}

}
