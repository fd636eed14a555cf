package de.obvara.security.app;

import java.security.GeneralSecurityException;

/**
 * A failure of a security application (signer, decryptor, ...) or of the device it works on.
 */
public class SecurityApplicationException extends GeneralSecurityException {

	private static final long serialVersionUID = 1L;

	public SecurityApplicationException() {
		super();
	}

	public SecurityApplicationException(String message) {
		super(message);
	}

	public SecurityApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SecurityApplicationException(Throwable cause) {
		super(cause);
	}

}
