package de.obvara.stage.signlive.api;

/**
 * A failed operation of the {@link ISignLiveAPI}, with the code of its kind.
 */
public class SignLiveAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int ERR_UNEXPECTED = 0;

	public static final int ERR_CANCEL = 1;

	public static final int ERR_ILLEGALARGUMENT = 2;

	public static final int ERR_IO = 3;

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
		return code;
	}

}
