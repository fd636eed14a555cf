/*
 * Collects the messages of one validation of a target together with an integer state, where 0
 * means valid. The state is set independently of the messages, so adding an error message does not
 * change isValid.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * A validation state that messages are added to.
 */
public class ValidationState implements IValidationState {

	private final List<IValidationMessage> messages = new ArrayList<>();

	private int state;

	private final IValidationTarget target;

	/**
	 * A valid state of <code>target</code>.
	 */
	public ValidationState(IValidationTarget target) {
		this(target, 0);
	}

	public ValidationState(IValidationTarget target, int state) {
		super();
		this.target = target;
		this.state = state;
	}

	public void addMessage(IValidationMessage message) {
		messages.add(message);
	}

	@Override
	public List<IValidationMessage> getMessages() {
		// Returns the internal list itself, so callers see later additions and can modify it.
		return messages;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public IValidationTarget getTarget() {
		return target;
	}

	@Override
	public boolean isValid() {
		return state == 0;
	}

	public void setState(int state) {
		this.state = state;
	}

}
