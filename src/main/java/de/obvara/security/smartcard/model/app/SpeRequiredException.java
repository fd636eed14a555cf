package de.obvara.security.smartcard.model.app;

import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.IMessageBundle;

/**
 * Signal that this card key holder cannot be used without presence based
 * security, if requested or implied.
 * 
 */
public class SpeRequiredException extends CardApplicationException {

	private static final IMessageBundle Msg = PACKAGE.Messages;    

	private static final long serialVersionUID = 1L;

	public SpeRequiredException() {
		// The KnownReason cause is set once here, and no other cause can be attached later.
		super();
		initCause(new KnownReason());
	}

	@Override
	public String getLocalizedMessage() {
		// Fixed bundle text, whatever message the base class holds.
		return Msg
				.getString("SpeRequiredException.message");
	}

}
