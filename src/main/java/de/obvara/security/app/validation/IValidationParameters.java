package de.obvara.security.app.validation;

import java.util.Collection;

/**
 * The settings of a signature validation.
 */
public interface IValidationParameters {

	/**
	 * The certificates trusted as signers or issuers.
	 */
	public Collection<?> getTrustedCerts();

}
