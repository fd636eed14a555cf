package de.obvara.tools.serialize;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The state shared by the serializers of one serialization run: it numbers the objects written,
 * so an object written again can be referred to by its index.
 */
public class SerializationContext {

	private final Map<Object, Integer> indices = new IdentityHashMap<>();

	/**
	 * @return The index of <code>object</code> in this run; an object not seen before gets the
	 *         next free index (starting at 0).
	 */
	public int getIndex(Object object) {
		return indices.computeIfAbsent(object, o -> indices.size());
	}

}
