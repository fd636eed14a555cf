package de.obvara.tools.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper for {@link List}.
 */
public class ListTools {

	/**
	 * A new list with the remaining elements of <code>iterator</code>.
	 */
	public static <T> List<T> toList(Iterator<T> iterator) {
		List<T> result = new ArrayList<>();
		while (iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}

	/**
	 * A new (modifiable) list holding <code>element</code>.
	 */
	public static <T> List<T> with(T element) {
		List<T> result = new ArrayList<>();
		result.add(element);
		return result;
	}

}
