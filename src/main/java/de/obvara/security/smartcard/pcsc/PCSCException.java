package de.obvara.security.smartcard.pcsc;

/**
 * A PC/SC call returned an error code.
 */
public class PCSCException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public PCSCException(String function, int errorCode) {
		super(function + " failed: " + PCSCTools.getErrorName(errorCode));
		this.errorCode = errorCode;
	}

	/**
	 * The PC/SC return code, e.g. 0x80100069 (SCARD_W_REMOVED_CARD).
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
