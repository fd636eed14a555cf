package de.obvara.security.app;

import de.obvara.tools.validation.IValidationResult;

/**
 * Rules a security application should meet (e.g. a signer's certificate must be usable for
 * signatures).
 */
public interface ISecurityApplicationPolicy {

	/**
	 * Check <code>application</code>; the result's notices tell what it doesn't meet.
	 */
	public IValidationResult validate(ISecurityApplication application);

}
