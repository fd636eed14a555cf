package de.obvara.security.app;

/**
 * The authentication was not completed in time.
 */
public class AuthenticationTimeout extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationTimeout(String message, Throwable cause) {
		super(message, cause);
	}

}
