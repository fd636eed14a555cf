package de.obvara.ais;

/**
 * The remote signing service refused or failed a request, or its answer did not come in time.
 */
public class AisClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AisClientException(String message) {
		super(message);
	}

}
