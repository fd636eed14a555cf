/*
 * Validation state returned when content is checked against a manifest. The createInvalid
 * factories build a result with state 3 and one error message, and createValid builds state 0 with
 * no messages. merge folds a child result into this one by keeping the higher state and appending
 * all of the child's messages, so a tree walk can collect one combined result.
 */
package de.obvara.directorysigner.xmlmanifest;

import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessage;

import java.util.List;

public class VSManifest extends ValidationState implements IVSManifest {

	public static IVSManifest createInvalid(IMessage message) {
		VSManifest result = new VSManifest(3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	public static IVSManifest createInvalid(IValidationMessage message) {
		VSManifest result = new VSManifest(3);
		result.addMessage(message);
		return result;
	}

	public static IVSManifest createInvalid(String message) {
		VSManifest result = new VSManifest(3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	public static IVSManifest createValid() {
		return new VSManifest(0);
	}

	public VSManifest() {
		// The cast selects the superclass constructor that takes an IValidationTarget, here with
		// no target.
		super((IValidationTarget) null);
	}

	public VSManifest(int state) {
		super(null, state);
	}

	public void merge(IValidationState result) {
		// Keeps the larger state number: this 0 merged with a child 3 becomes 3, and this 3 merged
		// with a child 0 stays 3.
		if (this.getState() < result.getState()) {
			this.setState(result.getState());
		}
		for (IValidationMessage message : (List<IValidationMessage>) (List) result
				.getMessages()) {
			this.addMessage(message);
		}
	}
}
