package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * An iterator over the non <code>null</code> elements of a base iterator.
 * 
 * @param <T>
 *            The element type
 */
public class NullFilterIterator<T> extends FilterIterator<T> {

	public NullFilterIterator(Iterator<T> base) {
		super(base);
	}

	@Override
	protected boolean accept(T element) {
		return element != null;
	}

}
