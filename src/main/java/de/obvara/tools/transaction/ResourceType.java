package de.obvara.tools.transaction;

/**
 * The kind of a transactional resource. A transaction holds at most one
 * resource of each type; the type creates it when it is enlisted.
 */
public abstract class ResourceType {

	/**
	 * Create a new, empty resource of this type.
	 */
	protected abstract IResource createResource();

	/**
	 * The resource of this type enlisted in the transaction of the current
	 * thread, or <code>null</code> if none is enlisted.
	 *
	 * @throws NoTransactionException
	 *             if no transaction is bound to the current thread
	 */
	public IResource getResource() {
		return TransactionTools.getResource(this, false);
	}

}
