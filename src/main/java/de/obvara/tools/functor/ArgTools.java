package de.obvara.tools.functor;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed access to {@link IArgs}.
 * <p>
 * Names are paths: "a.b.c" reads "c" in the args (or map) "b" in the args (or map) "a". A name
 * that exists as it is (dots included) wins over the path. The typed getters return the default
 * value for a missing or null argument and for a value they can not convert (only the "strict"
 * getters throw).
 */
public class ArgTools {

	private static final ILogger Log = LogTools.getLogger(ArgTools.class);

	/**
	 * Copy value if it is an {@link IArgs}.
	 */
	private static Object copyValue(Object value) {
		return value instanceof IArgs ? ((IArgs) value).copy() : value;
	}

	/**
	 * Replace every string in args, its nested args, maps and lists with its evaluation by
	 * evaluator (the top level args are the evaluation context).
	 * 
	 * @return New args with the expanded values
	 * @throws IllegalArgumentException
	 *             if an evaluation fails
	 */
	public static IArgs expandDeep(IArgs args, IStringEvaluator evaluator) {
		return expandArgs(args, evaluator, args);
	}

	private static IArgs expandArgs(IArgs args, IStringEvaluator evaluator, IArgs context) {
		IArgs result = Args.create();
		for (Iterator<IArgs.IBinding> i = args.bindings(); i.hasNext();) {
			IArgs.IBinding binding = i.next();
			Object value = expandValue(binding.getValue(), evaluator, context);
			if (binding.getName() == null) {
				result.add(value);
			} else {
				result.put(binding.getName(), value);
			}
		}
		return result;
	}

	private static Object expandValue(Object value, IStringEvaluator evaluator, IArgs context) {
		if (value instanceof String) {
			try {
				return evaluator.evaluate((String) value, context);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalArgumentException("can't expand '" + value + "'", e);
			}
		}
		if (value instanceof IArgs) {
			return expandArgs((IArgs) value, evaluator, context);
		}
		if (value instanceof Map) {
			Map<Object, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(entry.getKey(), expandValue(entry.getValue(), evaluator, context));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object element : (List<?>) value) {
				list.add(expandValue(element, evaluator, context));
			}
			return list;
		}
		return value;
	}

	/**
	 * @return The argument name converted by {@link #toArgs(Object)}, or defaultValue
	 */
	public static IArgs getArgs(IArgs args, String name, IArgs defaultValue) {
		Object value = getPath(args, name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return toArgs(value);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	/**
	 * A Boolean as it is, a Number as "not 0", a String "true" or "false" (case ignored).
	 */
	public static boolean getBool(IArgs args, String name, boolean defaultValue) {
		Object value = getPath(args, name);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue() != 0;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if ("true".equalsIgnoreCase(text)) {
				return true;
			}
			if ("false".equalsIgnoreCase(text)) {
				return false;
			}
		}
		return defaultValue;
	}

	/**
	 * Same as {@link #getBool(IArgs, String, boolean)}.
	 */
	public static boolean getBoolean(IArgs args, String name, boolean defaultValue) {
		return getBool(args, name, defaultValue);
	}

	private static Object getIn(Object container, String name) {
		if (container instanceof IArgs) {
			return ((IArgs) container).get(name);
		}
		if (container instanceof Map) {
			return ((Map<?, ?>) container).get(name);
		}
		return null;
	}

	/**
	 * A Number or a decimal String.
	 */
	public static int getInt(IArgs args, String name, int defaultValue) {
		return (int) getLong(args, name, defaultValue);
	}

	/**
	 * The values of the argument name as a list: an {@link IArgs} gives its values, a collection
	 * or array its elements, any other value a list of itself.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(IArgs args, String name, List<T> defaultValue) {
		Object value = getPath(args, name);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof List) {
			return (List<T>) value;
		}
		if (value instanceof IArgs) {
			IArgs list = (IArgs) value;
			List<T> result = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				result.add((T) list.get(i));
			}
			return result;
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<T>) value);
		}
		if (value instanceof Object[]) {
			return Arrays.asList((T[]) value);
		}
		return Collections.singletonList((T) value);
	}

	/**
	 * A Number or a decimal String.
	 */
	public static long getLong(IArgs args, String name, long defaultValue) {
		Object value = getPath(args, name);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * @return The argument name or defaultValue if it is missing or null
	 */
	public static Object getObject(IArgs args, String name, Object defaultValue) {
		Object value = getPath(args, name);
		return value == null ? defaultValue : value;
	}

	/**
	 * @return The argument at path or null
	 */
	public static Object getPath(IArgs args, String path) {
		Object[] location = locate(args, path);
		return location == null ? null : getIn(location[0], (String) location[1]);
	}

	/**
	 * The argument name as string (other values via String.valueOf).
	 */
	public static String getString(IArgs args, String name, String defaultValue) {
		Object value = getPath(args, name);
		return value == null ? defaultValue : String.valueOf(value);
	}

	/**
	 * The argument name as URL: a URL, URI, File or absolute URL string. An empty string gives
	 * defaultValue.
	 * 
	 * @throws IllegalArgumentException
	 *             if the value is not a valid URL
	 */
	public static URL getUrlStrict(IArgs args, String name, URL defaultValue) {
		URL url = toUrlStrict(name, getPath(args, name));
		return url == null ? defaultValue : url;
	}

	private static boolean isDefinedIn(Object container, String name) {
		if (container instanceof IArgs) {
			return ((IArgs) container).names().contains(name);
		}
		if (container instanceof Map) {
			return ((Map<?, ?>) container).containsKey(name);
		}
		return false;
	}

	/**
	 * @return true if path is defined in args (even with a null value)
	 */
	public static boolean isDefined(IArgs args, String path) {
		return locate(args, path) != null;
	}

	/**
	 * Find the container (args or map) and the name within it that path denotes.
	 * 
	 * @return The container and the name or null if path is not defined
	 */
	private static Object[] locate(Object container, String path) {
		if (isDefinedIn(container, path)) {
			return new Object[] { container, path };
		}
		for (int index = path.indexOf('.'); index > 0; index = path.indexOf('.', index + 1)) {
			String head = path.substring(0, index);
			if (isDefinedIn(container, head)) {
				Object[] location = locate(getIn(container, head), path.substring(index + 1));
				if (location != null) {
					return location;
				}
			}
		}
		return null;
	}

	/**
	 * Put all arguments of source into target. Named arguments replace those in target, except
	 * that args in both are merged recursively; positional arguments are appended. Args values
	 * are copied.
	 */
	public static void putAllDeep(IArgs target, IArgs source) {
		for (Iterator<IArgs.IBinding> i = source.bindings(); i.hasNext();) {
			IArgs.IBinding binding = i.next();
			String name = binding.getName();
			Object value = binding.getValue();
			if (name == null) {
				target.add(copyValue(value));
			} else if (value instanceof IArgs && target.get(name) instanceof IArgs) {
				putAllDeep((IArgs) target.get(name), (IArgs) value);
			} else {
				target.put(name, copyValue(value));
			}
		}
	}

	/**
	 * Put the named arguments of source that target does not define into target; args in both
	 * are merged recursively the same way. Positional arguments are ignored. Args values are
	 * copied.
	 */
	public static void putAllIfAbsentDeep(IArgs target, IArgs source) {
		for (Iterator<IArgs.IBinding> i = source.bindings(); i.hasNext();) {
			IArgs.IBinding binding = i.next();
			String name = binding.getName();
			Object value = binding.getValue();
			if (name == null) {
				continue;
			}
			if (!target.names().contains(name)) {
				target.put(name, copyValue(value));
			} else if (value instanceof IArgs && target.get(name) instanceof IArgs) {
				putAllIfAbsentDeep((IArgs) target.get(name), (IArgs) value);
			}
		}
	}

	/**
	 * Put value at path, creating the nested args on the way. A map on the way is replaced by
	 * args with its entries, any other value by new args.
	 */
	public static void putPath(IArgs args, String path, Object value) {
		IArgs current = args;
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length - 1; i++) {
			Object child = current.get(names[i]);
			if (!(child instanceof IArgs)) {
				child = child instanceof Map ? toArgs(child) : Args.create();
				current.put(names[i], child);
			}
			current = (IArgs) child;
		}
		current.put(names[names.length - 1], value);
	}

	/**
	 * Convert value to args: args as they are, a map to named args (keys via String.valueOf), a
	 * collection or array to positional args.
	 * 
	 * @return The args or null for null
	 * @throws IllegalArgumentException
	 *             for any other value
	 */
	public static IArgs toArgs(Object value) {
		if (value == null || value instanceof IArgs) {
			return (IArgs) value;
		}
		IArgs args = Args.create();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				args.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				args.add(element);
			}
		} else if (value instanceof Object[]) {
			for (Object element : (Object[]) value) {
				args.add(element);
			}
		} else {
			throw new IllegalArgumentException("can't convert " + value.getClass().getName() + " to args");
		}
		return args;
	}

	/**
	 * Convert value (see {@link #getUrlStrict(IArgs, String, URL)}) to a URL. An invalid value
	 * is logged and gives defaultValue.
	 * 
	 * @param name
	 *            the name of the value, for the log
	 */
	public static URL toUrl(String name, Object value, URL defaultValue) {
		try {
			URL url = toUrlStrict(name, value);
			return url == null ? defaultValue : url;
		} catch (IllegalArgumentException e) {
			Log.warn("{}", e.getMessage());
			return defaultValue;
		}
	}

	private static URL toUrlStrict(String name, Object value) {
		try {
			if (value == null || value instanceof URL) {
				return (URL) value;
			}
			if (value instanceof URI) {
				return ((URI) value).toURL();
			}
			if (value instanceof File) {
				return ((File) value).toURI().toURL();
			}
			if (value instanceof String) {
				String text = ((String) value).trim();
				return text.isEmpty() ? null : new URI(text).toURL();
			}
		} catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
			throw new IllegalArgumentException("argument '" + name + "' is not a valid URL: " + value, e);
		}
		throw new IllegalArgumentException("argument '" + name + "' is not a URL: " + value);
	}

}
