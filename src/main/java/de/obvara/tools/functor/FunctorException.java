/*
 * Base failure of performing a functor, built from a message or a cause; subclasses name the
 * reason.
 */
package de.obvara.tools.functor;

/**
 * Performing a functor failed.
 */
public class FunctorException extends Exception {

	private static final long serialVersionUID = 1L;

	public FunctorException(String message) {
		super(message);
	}

	public FunctorException(Throwable cause) {
		super(cause);
	}

}
