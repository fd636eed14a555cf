package de.obvara.tools.objectsession;

/**
 * An object change could not be recorded in an object session.
 */
public class ObjectSessionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectSessionException(String message) {
		super(message);
	}

}
