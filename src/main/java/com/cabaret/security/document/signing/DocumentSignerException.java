package com.cabaret.security.document.signing;

/**
 * Signing a document failed; the cause tells why (e.g. an
 * {@link de.obvara.security.app.AuthenticationException}).
 */
public class DocumentSignerException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentSignerException(String message, Throwable cause) {
		super(message, cause);
	}

}
