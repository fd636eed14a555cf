package de.obvara.signlive.api.wrapper;

public class SignLiveAPIException extends Exception {
	/** unexpected exception occured */
	public static final int ERR_UNEXPECTED = 0;

	/** user canceled */
	public static final int ERR_CANCEL = 1;

	/** illegal argument found */
	public static final int ERR_ILLEGALARGUMENT = 2;

	/** I/O error occured */
	public static final int ERR_IO = 3;

	/** invocation error occured */
	public static final int ERR_INVOCATION = 4;

	/**
	 * Numeric error category, normally one of the ERR_ constants. The constructors accept any int
	 * without checking it.
	 */
	private final int code;

	public SignLiveAPIException(int code, String message) {
		super(message);
		this.code = code;
	}

	public SignLiveAPIException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
