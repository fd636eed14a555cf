package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves names from a map of values.
 * <p>
 * With path resolution, a name that is not a key is read as a path: for
 * "a.b.c" the value of the longest key prefix ("a.b", else "a") resolves the
 * rest ("c", else "b.c"), if it is an {@link IStringEvaluator} or a
 * {@link Map}.
 */
public class MapResolver implements IStringEvaluator {

	private final Map<String, Object> map = new ConcurrentHashMap<>();

	private final boolean resolvePaths;

	/**
	 * @param resolvePaths
	 *            resolve dotted names as paths through the values
	 */
	public MapResolver(boolean resolvePaths) {
		this.resolvePaths = resolvePaths;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		Object result = map.get(expression);
		if (result != null || !resolvePaths) {
			return result;
		}
		int index = expression.lastIndexOf('.');
		while (index > 0) {
			Object value = map.get(expression.substring(0, index));
			if (value != null) {
				return resolve(value, expression.substring(index + 1), args);
			}
			index = expression.lastIndexOf('.', index - 1);
		}
		return null;
	}

	/**
	 * Set the value for <code>name</code>; <code>null</code> removes it.
	 */
	public void put(String name, Object value) {
		if (value == null) {
			map.remove(name);
		} else {
			map.put(name, value);
		}
	}

	/**
	 * Resolve the rest of a path in <code>value</code>.
	 */
	protected Object resolve(Object value, String path, IArgs args) throws EvaluationException {
		if (value instanceof IStringEvaluator) {
			return ((IStringEvaluator) value).evaluate(path, args);
		}
		if (value instanceof Map) {
			Map<?, ?> values = (Map<?, ?>) value;
			Object result = values.get(path);
			int index = path.indexOf('.');
			if (result == null && index > 0) {
				Object next = values.get(path.substring(0, index));
				if (next != null) {
					return resolve(next, path.substring(index + 1), args);
				}
			}
			return result;
		}
		return null;
	}

}
