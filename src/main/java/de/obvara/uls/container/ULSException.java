package de.obvara.uls.container;

/**
 * A request could not be processed; carries the HTTP status to answer.
 */
public class ULSException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;

	public ULSException(String message, int status) {
		super(message);
		this.status = status;
	}

	/**
	 * The HTTP status to answer, for example 404.
	 */
	public int getStatus() {
		return status;
	}

}
