package de.obvara.security.app;

/**
 * The authentication of a security application at its device did not succeed.
 */
public class AuthenticationException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}

}
