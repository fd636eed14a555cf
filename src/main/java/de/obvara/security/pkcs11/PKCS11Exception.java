/*
 * Checked exception for a failing PKCS#11 module, carrying a message and a cause that may be null.
 */
package de.obvara.security.pkcs11;

/**
 * A PKCS#11 module failed.
 */
public class PKCS11Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public PKCS11Exception(String message, Throwable cause) {
		super(message, cause);
	}

}
