package de.obvara.tools.number;

/**
 * A definition of a set of numbers, for example a single number or an
 * interval. Its {@link #toString()} form is read again by
 * {@link NumberParser}.
 */
public abstract class NumberWrapper implements Iterable<Number> {

	/**
	 * <code>true</code> if no number is defined.
	 */
	public abstract boolean isEmpty();

}
