package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over a single object; over nothing if that object is
 * <code>null</code>.
 * 
 * @param <T>
 *            The element type
 */
public class SingleObjectIterator<T> implements Iterator<T> {

	private T object;

	public SingleObjectIterator(T object) {
		this.object = object;
	}

	@Override
	public boolean hasNext() {
		return object != null;
	}

	@Override
	public T next() {
		if (object == null) {
			throw new NoSuchElementException();
		}
		T result = object;
		object = null;
		return result;
	}

}
