package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardStatusCodeException;

/**
 * The card has no such file (status 6A82), or no file is known for it.
 */
public class CardFileNotFoundException extends CardStatusCodeException {

	private static final long serialVersionUID = 1L;

	public CardFileNotFoundException(int sw1, int sw2, String message) {
		super(sw1, sw2, message);
	}

}
