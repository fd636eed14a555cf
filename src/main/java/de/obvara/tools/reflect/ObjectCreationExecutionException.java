package de.obvara.tools.reflect;

/**
 * The code that creates an object (e.g. a constructor or a factory) failed. The cause is the
 * exception thrown by that code.
 */
public class ObjectCreationExecutionException extends ObjectCreationException {

	private static final long serialVersionUID = 1L;

	public ObjectCreationExecutionException(Throwable cause) {
		super(cause);
	}

}
