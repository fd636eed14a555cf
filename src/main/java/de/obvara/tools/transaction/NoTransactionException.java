package de.obvara.tools.transaction;

/**
 * A transactional resource was asked for while no transaction is bound to the
 * current thread.
 * <p>
 * This is unchecked, so code that only records work for a rollback can run
 * both inside and outside a transaction and catch this where it matters.
 */
public class NoTransactionException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	public NoTransactionException(String message) {
		super(message);
	}

}
