/*
 * Carries an HTTP status code and a short error code next to the message; the status defaults to
 * 500 when none is given.
 */
package de.obvara.cloudsuite.gears.core.client;

public class GearsServiceException extends Exception {

	private final int statusCode;
	private final String code;

	public GearsServiceException(int statusCode, String code, String message) {
		super(message);
		this.statusCode = statusCode;
		this.code = code;
	}

	public GearsServiceException(String code, String message) {
		super(message);
		this.statusCode = 500;
		this.code = code;
	}

	/**
	 * The code becomes the cause's message, which may be null.
	 */
	public GearsServiceException(Throwable cause) {
		super(cause);
		this.statusCode = 500;
		this.code = cause.getMessage();
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
