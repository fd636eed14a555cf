package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An iterator over the elements of a list from the last to the first.
 * 
 * @param <T>
 *            The element type
 */
public class ReverseListIterator<T> implements Iterator<T> {

	private final ListIterator<T> base;

	public ReverseListIterator(List<T> list) {
		this.base = list.listIterator(list.size());
	}

	@Override
	public boolean hasNext() {
		return base.hasPrevious();
	}

	@Override
	public T next() {
		return base.previous();
	}

}
