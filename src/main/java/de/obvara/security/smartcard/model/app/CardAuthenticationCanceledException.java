/*
 * Represents a user-cancelled PIN entry as the status pair 0x64/0x01, the pair
 * CardAuthenticationFailedException maps to its Canceled text; the localized message always comes
 * from the bundle.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * Authentication by PIN input was canceled by the user.
 * 
 */
public class CardAuthenticationCanceledException extends CardAuthenticationException {

	private static final IMessageBundle Msg = PACKAGE.Messages;    

	private static final long serialVersionUID = 1L;

	public CardAuthenticationCanceledException() {
		super(0x64, 0x01);
	}

	@Override
	public String getLocalizedMessage() {
		return Msg
				.getString("CardAuthenticationCanceledException.message");
	}

}
