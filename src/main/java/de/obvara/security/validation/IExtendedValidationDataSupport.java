package de.obvara.security.validation;

/**
 * An object (e.g. a signer) that provides validation data for what it produced.
 */
public interface IExtendedValidationDataSupport {

	/**
	 * The validation data of the last result, or null.
	 */
	public IExtendedValidationData getExtendedValidationData();

}
