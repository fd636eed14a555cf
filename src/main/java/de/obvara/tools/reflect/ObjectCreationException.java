package de.obvara.tools.reflect;

/**
 * An object could not be created (class not found, wrong type, not instantiable, ...).
 */
public class ObjectCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectCreationException(String message) {
		super(message);
	}

	public ObjectCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ObjectCreationException(Throwable cause) {
		super(cause);
	}

}
