package de.obvara.security.app;

/**
 * The device refused the authentication (e.g. a wrong PIN).
 */
public class AuthenticationFailed extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationFailed(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationFailed(Throwable cause) {
		super(cause);
	}

}
