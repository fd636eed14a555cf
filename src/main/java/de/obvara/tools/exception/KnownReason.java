package de.obvara.tools.exception;

/**
 * Marks a failure whose reason is known and understandable for the user.
 * <p>
 * It is either thrown itself or attached somewhere in the cause chain of
 * another exception. Reporting code checks for it with
 * {@link ExceptionTools#isKnownReason(Throwable)} and then shows the message
 * instead of a generic error text.
 */
public class KnownReason extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KnownReason() {
		super();
	}

	public KnownReason(String message, Throwable cause) {
		super(message, cause);
	}

}
