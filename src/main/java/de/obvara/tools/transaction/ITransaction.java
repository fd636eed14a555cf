package de.obvara.tools.transaction;

/**
 * A long running transaction. Each commit or rollback ends the current unit
 * of work and the transaction goes on with a new one, keeping its enlisted
 * resources.
 */
public interface ITransaction {

	/**
	 * Commit the work recorded so far by all resources, in the order they
	 * were enlisted, and go on.
	 */
	public void commitResume() throws TransactionException;

	/**
	 * Roll back the work recorded so far by all resources, in the reverse
	 * order they were enlisted, and go on.
	 */
	public void rollbackResume() throws TransactionException;

}
