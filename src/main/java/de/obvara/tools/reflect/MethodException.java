package de.obvara.tools.reflect;

/**
 * A method of an object could not be found or invoked.
 */
public class MethodException extends Exception {

	private static final long serialVersionUID = 1L;

	public MethodException(String message) {
		super(message);
	}

	public MethodException(String message, Throwable cause) {
		super(message, cause);
	}

}
