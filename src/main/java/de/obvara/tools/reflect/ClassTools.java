package de.obvara.tools.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * Helpers for classes: loading by name, constant names, short names.
 */
public class ClassTools {

	/**
	 * Load a class by name and check that it is a subtype of type.
	 * 
	 * @param className
	 *            the fully qualified class name
	 * @param type
	 *            the required super type
	 * @param classLoader
	 *            the loader to use; if null, the thread's context class loader, then the loader
	 *            of this class
	 * @return The class
	 * @throws ObjectCreationException
	 *             if the name is empty, the class is not found or is not a subtype of type
	 */
	public static <T> Class<? extends T> createClass(String className, Class<T> type, ClassLoader classLoader)
			throws ObjectCreationException {
		if (className == null || className.isBlank()) {
			throw new ObjectCreationException("no class name given");
		}
		className = className.trim();
		Class<?> clazz;
		try {
			clazz = Class.forName(className, true, getClassLoader(classLoader));
		} catch (ClassNotFoundException | LinkageError e) {
			if (classLoader != null) {
				throw new ObjectCreationException("class '" + className + "' not found", e);
			}
			try {
				clazz = Class.forName(className, true, ClassTools.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError e2) {
				throw new ObjectCreationException("class '" + className + "' not found", e2);
			}
		}
		if (!type.isAssignableFrom(clazz)) {
			throw new ObjectCreationException("class '" + className + "' is not a " + type.getName());
		}
		return clazz.asSubclass(type);
	}

	private static ClassLoader getClassLoader(ClassLoader classLoader) {
		if (classLoader != null) {
			return classLoader;
		}
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		return contextLoader != null ? contextLoader : ClassTools.class.getClassLoader();
	}

	/**
	 * The name of the first public static field of clazz whose value equals value, or null if
	 * there is none.
	 */
	public static String getConstantName(Class<?> clazz, Object value) {
		for (Field field : clazz.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				if (Objects.equals(field.get(null), value)) {
					return field.getName();
				}
			} catch (IllegalAccessException e) {
				// not readable, skip
			}
		}
		return null;
	}

	/**
	 * The class name without its package, e.g. "Outer$Inner" for a nested class.
	 */
	public static String getUnqualifiedName(Class<?> clazz) {
		String name = clazz.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

}
