package de.obvara.tools.transaction;

/**
 * Helper for access to transactional resources.
 */
public class TransactionTools {

	/**
	 * The resource of <code>type</code> in the transaction of the current
	 * thread. If none is enlisted and <code>create</code> is set, a new one is
	 * created and enlisted, otherwise <code>null</code> is returned.
	 *
	 * @throws NoTransactionException
	 *             if no transaction is bound to the current thread
	 */
	public static IResource getResource(ResourceType type, boolean create) {
		Transaction transaction = (Transaction) TransactionManager.get().getTransaction();
		if (transaction == null) {
			throw new NoTransactionException("no transaction bound to thread '"
					+ Thread.currentThread().getName() + "'");
		}
		return transaction.getResource(type, create);
	}

	private TransactionTools() {
	}

}
