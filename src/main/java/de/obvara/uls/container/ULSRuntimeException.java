package de.obvara.uls.container;

/**
 * A servlet context could not be set up or started.
 */
public class ULSRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ULSRuntimeException(Throwable cause) {
		super(cause);
	}

}
