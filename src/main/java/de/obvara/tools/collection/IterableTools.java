package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * Helper for {@link Iterable}.
 */
public class IterableTools {

	/**
	 * An {@link Iterable} over <code>iterator</code>, for use in a for-each
	 * loop. It can be iterated only once.
	 */
	public static <T> Iterable<T> in(Iterator<T> iterator) {
		return () -> iterator;
	}

}
