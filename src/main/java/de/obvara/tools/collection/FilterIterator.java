package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the elements of a base iterator that are accepted by
 * {@link #accept(Object)}.
 * 
 * @param <T>
 *            The element type
 */
public abstract class FilterIterator<T> implements Iterator<T> {

	private final Iterator<T> base;

	private T next;

	private boolean nextValid;

	public FilterIterator(Iterator<T> base) {
		this.base = base;
	}

	/**
	 * <code>true</code> if <code>element</code> is returned by this iterator.
	 */
	protected abstract boolean accept(T element);

	@Override
	public boolean hasNext() {
		while (!nextValid && base.hasNext()) {
			T candidate = base.next();
			if (accept(candidate)) {
				next = candidate;
				nextValid = true;
			}
		}
		return nextValid;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T result = next;
		next = null;
		nextValid = false;
		return result;
	}

}
