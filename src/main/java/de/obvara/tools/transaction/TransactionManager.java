package de.obvara.tools.transaction;

/**
 * Binds transactions to threads. A thread has at most one current
 * transaction; it may be suspended and later resumed, also on another thread.
 */
public class TransactionManager {

	private static final TransactionManager ACTIVE = new TransactionManager();

	/**
	 * The shared transaction manager.
	 */
	public static TransactionManager get() {
		return ACTIVE;
	}

	private final ThreadLocal<ITransaction> current = new ThreadLocal<>();

	private TransactionManager() {
	}

	/**
	 * Start a new transaction and bind it to the current thread.
	 *
	 * @throws TransactionException
	 *             if the thread already has a transaction
	 */
	public void begin() throws TransactionException {
		if (current.get() != null) {
			throw new TransactionException("a transaction is already bound to thread '"
					+ Thread.currentThread().getName() + "'");
		}
		current.set(new Transaction());
	}

	/**
	 * The transaction bound to the current thread, or <code>null</code>.
	 */
	public ITransaction getTransaction() {
		return current.get();
	}

	/**
	 * Bind <code>transaction</code> to the current thread, replacing the one
	 * bound before. <code>null</code> leaves the thread without a transaction.
	 *
	 * @throws TransactionException
	 *             if the transaction was not created by this manager
	 */
	public void resume(ITransaction transaction) throws TransactionException {
		if (transaction != null && !(transaction instanceof Transaction)) {
			throw new TransactionException("unknown transaction " + transaction);
		}
		if (transaction == null) {
			current.remove();
		} else {
			current.set(transaction);
		}
	}

	/**
	 * Unbind the transaction from the current thread.
	 *
	 * @return the suspended transaction or <code>null</code>
	 */
	public ITransaction suspend() {
		ITransaction result = current.get();
		current.remove();
		return result;
	}

}
