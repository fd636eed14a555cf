/*
 * Checked exception for xfile errors, offering the four usual Exception constructors with message
 * and cause.
 */
package de.obvara.directorysigner.xfile;

public class XFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public XFileException() {
		super();
	}

	public XFileException(String message) {
		super(message);
	}

	public XFileException(String message, Throwable cause) {
		super(message, cause);
	}

	public XFileException(Throwable cause) {
		super(cause);
	}

}
