package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Base of the applications authenticating card and terminal to each other with challenges.
 */
public abstract class AbstractDeviceAuthenticationApp extends CardApplicationAdapter {

	protected AbstractDeviceAuthenticationApp() {
		super();
	}

	/**
	 * Authenticate the terminal: <code>signature</code> over the last challenge of the card.
	 */
	public abstract void externalAuthenticate(byte[] signature) throws CardApplicationException;

	/**
	 * A challenge of <code>numBytes</code> random bytes from the card.
	 */
	public abstract byte[] getChallenge(int numBytes) throws CardApplicationException;

	/**
	 * Authenticate the card: its signature over <code>data</code> with the key set for
	 * authentication.
	 */
	public abstract byte[] internalAuthenticate(byte[] data, int le) throws CardApplicationException;

}
