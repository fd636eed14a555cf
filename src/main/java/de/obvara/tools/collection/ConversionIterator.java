package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * An iterator returning for each element of a base iterator the object
 * created by {@link #createTargetObject(Object)}.
 * 
 * @param <S>
 *            The element type of the base iterator
 * @param <T>
 *            The element type of this iterator
 */
public abstract class ConversionIterator<S, T> implements Iterator<T> {

	private final Iterator<S> base;

	public ConversionIterator(Iterator<S> base) {
		this.base = base;
	}

	/**
	 * The element returned for <code>source</code>.
	 */
	protected abstract T createTargetObject(S source);

	@Override
	public boolean hasNext() {
		return base.hasNext();
	}

	@Override
	public T next() {
		return createTargetObject(base.next());
	}

}
