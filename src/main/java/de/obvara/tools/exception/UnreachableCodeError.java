package de.obvara.tools.exception;

/**
 * Thrown in places that can not be reached unless the program logic is
 * broken, for example a catch block for an exception that can not occur.
 */
public class UnreachableCodeError extends Error {

	private static final long serialVersionUID = 1L;

	public UnreachableCodeError() {
		super("unreachable code reached");
	}

}
