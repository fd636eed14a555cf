package de.obvara.security.app;

/**
 * The user canceled the authentication (e.g. the PIN entry).
 */
public class AuthenticationCanceled extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationCanceled() {
		super();
	}

	public AuthenticationCanceled(String message, Throwable cause) {
		super(message, cause);
	}

}
