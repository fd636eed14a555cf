package de.obvara.tools.exception;

/**
 * Signals that a component could not be initialized.
 */
public class InitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InitializationException(Throwable cause) {
		super(cause);
	}

}
