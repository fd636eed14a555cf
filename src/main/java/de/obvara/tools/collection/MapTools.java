package de.obvara.tools.collection;

import java.util.Map;

/**
 * Helper for {@link Map}.
 */
public class MapTools {

	/**
	 * The value of <code>key</code> in <code>map</code>, or
	 * <code>defaultValue</code> if there is none (or it is <code>null</code>).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> T get(Map map, Object key, T defaultValue) {
		Object value = map.get(key);
		return value == null ? defaultValue : (T) value;
	}

}
