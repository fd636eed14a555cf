package de.obvara.tools.component;

/**
 * Expires when the object was not accessed for a given time. A value of zero
 * or less never expires.
 */
public class ExpireTimeout implements ExpirationPredicate {

	/**
	 * The timeout in milliseconds.
	 */
	private final long value;

	private volatile long lastAccess = System.currentTimeMillis();

	public ExpireTimeout(long value) {
		this.value = value;
	}

	@Override
	public ExpirationPredicate copy() {
		return new ExpireTimeout(value);
	}

	/**
	 * The timeout in milliseconds.
	 */
	public long getValue() {
		return value;
	}

	@Override
	public boolean isExpired() {
		return value > 0 && System.currentTimeMillis() - lastAccess > value;
	}

	@Override
	public String toString() {
		return "timeout " + value + " ms"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void touch() {
		lastAccess = System.currentTimeMillis();
	}

}
