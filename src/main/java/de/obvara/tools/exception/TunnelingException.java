package de.obvara.tools.exception;

/**
 * Carries a checked exception through code that can only throw unchecked
 * ones. {@link ExceptionTools#unwrap(Throwable)} removes it again.
 */
public class TunnelingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TunnelingException(Throwable cause) {
		super(cause);
	}

}
