package de.obvara.tools.transaction;

/**
 * A resource enlisted in a transaction. It records work while the transaction
 * runs and makes it permanent on {@link #commit()} or undoes it on
 * {@link #rollback()}. After either call the resource records anew.
 */
public interface IResource {

	/**
	 * Make the recorded work permanent and forget it.
	 */
	public void commit() throws TransactionException;

	/**
	 * Undo the recorded work and forget it.
	 */
	public void rollback() throws TransactionException;

}
