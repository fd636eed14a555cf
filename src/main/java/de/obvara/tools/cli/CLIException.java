/*
 * Checked exception for failed command line processing, carrying a message and optionally a cause.
 */
package de.obvara.tools.cli;

/**
 * Processing a command line failed.
 */
public class CLIException extends Exception {

	private static final long serialVersionUID = 1L;

	public CLIException(String message) {
		super(message);
	}

	public CLIException(String message, Throwable cause) {
		super(message, cause);
	}

}
