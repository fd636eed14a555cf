package de.obvara.tools.functor;

/**
 * An argument declaration is invalid.
 */
public class DeclarationException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeclarationException(String message) {
		super(message);
	}

}
