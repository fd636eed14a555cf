/*
 * Stand-in for the Windows platform SDK binding: an error code of a Windows API call (here the
 * SECURITY_STATUS codes of SSPI) with its message.
 */
package de.obvara.os.win.platformsdk;

/**
 * A failed Windows API call.
 */
public class WinerrorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public WinerrorException(int code, String message) {
		super(String.format("0x%08X %s", code, message));
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
