package de.obvara.security.smartcard.model.app;

/**
 * The card does not support the requested operation.
 * 
 */
public class OperationNotSupported extends CardApplicationException {

	/**
	 * Carries only a message, with no status words or cause attached.
	 */
	public OperationNotSupported(String message) {
		super(message);
	}
}
