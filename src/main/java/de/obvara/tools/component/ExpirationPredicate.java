package de.obvara.tools.component;

/**
 * Decides when an object, like a session, expires. An instance holds the
 * state for one object: a template is copied for each new object.
 */
public interface ExpirationPredicate {

	/**
	 * A new predicate with the same condition and a fresh state.
	 */
	public ExpirationPredicate copy();

	/**
	 * <code>true</code> if the object has expired.
	 */
	public boolean isExpired();

	/**
	 * Record an access to the object.
	 */
	public void touch();

}
