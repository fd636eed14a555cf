/*
 * Signals that a card product cannot provide a requested application type; the plain message names
 * the class, while the localized message always comes from the package message bundle.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * The referenced card application is not supported by the smartcard.
 * 
 */
public class CardApplicationNotSupported extends CardApplicationException {

	private static final IMessageBundle Msg = PACKAGE.Messages;    

	public CardApplicationNotSupported(Class<?> cardApplicationClass) {
		super("card application '" + cardApplicationClass.getName()
				+ "' not supported");
	}

	@Override
	public String getLocalizedMessage() {
		return Msg
				.getString("CardApplicationNotSupported.message");
	}

}
