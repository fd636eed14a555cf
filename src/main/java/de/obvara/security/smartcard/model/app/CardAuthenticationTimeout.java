package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * Authentication by PIN input failed, because the user did not provide one
 * within the given timeout.
 * 
 */
public class CardAuthenticationTimeout extends CardAuthenticationException {

	private static final IMessageBundle Msg = PACKAGE.Messages;    

	private static final long serialVersionUID = 1L;

	public CardAuthenticationTimeout() {
		// 0x6400 is the same status the failed-authentication switch maps to its Timeout text.
		super(0x64, 0x00);
	}

	@Override
	public String getLocalizedMessage() {
		return Msg
				.getString("CardAuthenticationTimeout.message");
	}

}
