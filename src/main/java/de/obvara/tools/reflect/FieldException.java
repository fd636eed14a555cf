package de.obvara.tools.reflect;

/**
 * A field (property) of an object could not be read or written.
 */
public class FieldException extends Exception {

	private static final long serialVersionUID = 1L;

	public FieldException(String message) {
		super(message);
	}

	public FieldException(String message, Throwable cause) {
		super(message, cause);
	}

}
