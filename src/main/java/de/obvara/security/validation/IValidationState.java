package de.obvara.security.validation;

import java.util.List;

/**
 * The result of validating a target: a state (0 valid, higher values worse) with the messages
 * found.
 */
public interface IValidationState {

	public List<IValidationMessage> getMessages();

	public int getState();

	/**
	 * The target validated, or null.
	 */
	public IValidationTarget getTarget();

	/**
	 * True if the state is 0.
	 */
	public boolean isValid();

}
