/*
 * Holds the card application adapter for a smartcard device so that credential management on that
 * device can reach it; the device itself goes to the common base class.
 */
package de.obvara.security.device.smartcard.app.credential;

import de.obvara.security.app.credential.CommonCredentialManager;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;

/**
 * Manage credentials on a {@link SmartcardDevice}.
 * 
 */
public class SmartcardCredentialManager extends CommonCredentialManager {

	/**
	 * Set once in the constructor and returned as-is by getCardApplication.
	 */
	private final CardApplicationAdapter cardApplication;

	public SmartcardCredentialManager(SmartcardDevice device,
			CardApplicationAdapter cardApplication) {
		super(device);
		this.cardApplication = cardApplication;
	}

	protected CardApplicationAdapter getCardApplication() {
		return cardApplication;
	}
}
