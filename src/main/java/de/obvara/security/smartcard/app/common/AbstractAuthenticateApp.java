/*
 * Sign application that reports the authentication interface as its type and otherwise keeps all
 * signing behaviour of AbstractSignApp.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * Base of the authentication applications.
 */
public abstract class AbstractAuthenticateApp extends AbstractSignApp implements IAuthenticateApplication {

	protected AbstractAuthenticateApp() {
		super();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		// Replaces ISignApplication as the card application type.
		return IAuthenticateApplication.class;
	}

}
