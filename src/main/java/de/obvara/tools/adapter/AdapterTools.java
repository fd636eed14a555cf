package de.obvara.tools.adapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Looks up adapters: objects that provide a requested type on behalf of another object. Adapters
 * come from {@link GenericAdapterFactory}s registered per source class.
 */
public class AdapterTools {

	private static final Map<Class<?>, List<GenericAdapterFactory>> factories = new ConcurrentHashMap<>();

	/**
	 * Collect the class of object, its superclasses and then all their interfaces, most specific
	 * first.
	 */
	protected static List<Class<?>> getLookupClasses(Class<?> clazz) {
		List<Class<?>> classes = new ArrayList<>();
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			classes.add(c);
		}
		Set<Class<?>> interfaces = new LinkedHashSet<>();
		for (Class<?> c : classes) {
			collectInterfaces(c, interfaces);
		}
		classes.addAll(interfaces);
		return classes;
	}

	private static void collectInterfaces(Class<?> clazz, Set<Class<?>> interfaces) {
		for (Class<?> i : clazz.getInterfaces()) {
			if (interfaces.add(i)) {
				collectInterfaces(i, interfaces);
			}
		}
	}

	/**
	 * Return an adapter of type for object. The object itself is returned if it is an instance of
	 * type. Otherwise the factories registered for the object's class, its superclasses and its
	 * interfaces are asked, in this order.
	 * 
	 * @param object
	 *            the object to adapt, may be null
	 * @param type
	 *            the requested adapter type
	 * @param defaultValue
	 *            returned if no adapter is found
	 * @return The adapter or defaultValue
	 */
	public static <T> T getAdapter(Object object, Class<T> type, T defaultValue) {
		if (object == null) {
			return defaultValue;
		}
		if (type.isInstance(object)) {
			return type.cast(object);
		}
		for (Class<?> c : getLookupClasses(object.getClass())) {
			List<GenericAdapterFactory> list = factories.get(c);
			if (list == null) {
				continue;
			}
			for (GenericAdapterFactory factory : list) {
				Object adapter = factory.getAdapter(object, type);
				if (adapter != null) {
					return type.cast(adapter);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Register factory for its source class. A later registration is asked before earlier ones.
	 */
	protected static void registerAdapterFactory(GenericAdapterFactory factory) {
		factories.computeIfAbsent(factory.getSourceClass(), k -> new CopyOnWriteArrayList<>()).add(0, factory);
	}

}
