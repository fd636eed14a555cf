package de.obvara.security.app.signature;

/**
 * The family of advanced electronic signature formats a signature is made for.
 */
public enum AdESFamily {

	/**
	 * CMS signatures (RFC 5652, ETSI EN 319 122).
	 */
	CAdES,

	/**
	 * Signatures embedded in PDF documents (ETSI EN 319 142).
	 */
	PAdES

}
