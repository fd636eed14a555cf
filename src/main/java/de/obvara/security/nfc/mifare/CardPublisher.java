/*
 * Carries no fields or behaviour beyond a public no-argument constructor.
 */
package de.obvara.security.nfc.mifare;

public class CardPublisher {

	public CardPublisher() {
		super();
	}

}
