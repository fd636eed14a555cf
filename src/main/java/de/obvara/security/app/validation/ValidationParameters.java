/*
 * Keeps the trusted certificates of a validation in one field that starts as an empty list.
 */
package de.obvara.security.app.validation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Plain {@link IValidationParameters}.
 */
public class ValidationParameters implements IValidationParameters {

	private Collection<?> trustedCerts = new ArrayList<>();

	@Override
	public Collection<?> getTrustedCerts() {
		return trustedCerts;
	}

	public void setTrustedCerts(Collection<?> trustedCerts) {
		// Keeps the caller's collection itself, not a copy.
		this.trustedCerts = trustedCerts;
	}

}
