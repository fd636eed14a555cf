package de.obvara.security.app;

/**
 * The operation failed in a way that the user may retry it (e.g. after inserting the card).
 */
public class RetryException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	public RetryException(String message) {
		super(message);
	}

}
