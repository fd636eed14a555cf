package de.obvara.tools.license;

/**
 * Thrown when an operation is not covered by the licence.
 */
public class LicenseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}

}
