package de.obvara.tools.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * A thread safe map for implementing {@link IAttributeSupport}.
 * <p>
 * It offers the map style methods get/put/remove and the same operations as
 * getAttribute/setAttribute/removeAttribute. Setting a null value removes
 * the entry.
 */
public class AttributeMap {

	private final Map<Object, Object> map = new HashMap<>();

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public Object getAttribute(Object key) {
		return get(key);
	}

	public synchronized Object put(Object key, Object value) {
		if (value == null) {
			return map.remove(key);
		}
		return map.put(key, value);
	}

	public synchronized Object remove(Object key) {
		return map.remove(key);
	}

	public Object removeAttribute(Object key) {
		return remove(key);
	}

	public Object setAttribute(Object key, Object value) {
		return put(key, value);
	}

}
