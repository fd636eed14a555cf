package de.obvara.tools.activity;

import de.obvara.tools.crypto.Secret;

/**
 * Asks the user for a password or PIN. The result is the password, null if the user gave none.
 */
public class RequestPassword extends Activity<Secret> {

	public RequestPassword(IActivity<?> parent) {
		super(parent);
	}

}
