package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers for objects: creation by class name and reflective access along dotted expressions
 * ("a.b.c"). Each step of an expression is resolved through {@link IBasicAccessSupport}, a
 * {@link Map}, an {@link IArgs} or a bean property (getter/setter or public field).
 */
public class ObjectTools {

	private static String capitalize(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Create an instance of the named class with its no-argument constructor.
	 * 
	 * @param className
	 *            the fully qualified class name
	 * @param type
	 *            the required type of the instance
	 * @param classLoader
	 *            the loader to use (see {@link ClassTools#createClass(String, Class, ClassLoader)})
	 * @return The new instance
	 * @throws ObjectCreationException
	 *             if the class can not be loaded or instantiated;
	 *             {@link ObjectCreationExecutionException} if the constructor throws
	 */
	public static <T> T createObject(String className, Class<T> type, ClassLoader classLoader)
			throws ObjectCreationException {
		Class<? extends T> clazz = ClassTools.createClass(className, type, classLoader);
		try {
			Constructor<? extends T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (InvocationTargetException e) {
			throw new ObjectCreationExecutionException(e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ObjectCreationException("can't create instance of '" + className + "'", e);
		}
	}

	/**
	 * Read the value at expression, starting at root. A null value along the way gives null.
	 * 
	 * @throws FieldException
	 *             if a step names no readable property
	 */
	public static Object get(Object root, String expression) throws FieldException {
		Object current = root;
		for (String name : expression.split("\\.")) {
			if (current == null) {
				return null;
			}
			current = getValue(current, name);
		}
		return current;
	}

	private static Method getMethod(Class<?> clazz, String name, int parameterCount) {
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == parameterCount
					&& !Modifier.isStatic(method.getModifiers())) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Read the property name of object.
	 */
	protected static Object getValue(Object object, String name) throws FieldException {
		if (object instanceof IBasicAccessSupport access) {
			return access.basicGetValue(name);
		}
		if (object instanceof Map<?, ?> map) {
			return map.get(name);
		}
		if (object instanceof IArgs args) {
			return args.get(name);
		}
		Class<?> clazz = object.getClass();
		Method getter = getMethod(clazz, "get" + capitalize(name), 0);
		if (getter == null) {
			getter = getMethod(clazz, "is" + capitalize(name), 0);
		}
		try {
			if (getter != null) {
				getter.setAccessible(true);
				return getter.invoke(object);
			}
			return clazz.getField(name).get(object);
		} catch (NoSuchFieldException e) {
			throw new FieldException("no property '" + name + "' in " + clazz.getName(), e);
		} catch (InvocationTargetException e) {
			throw new FieldException("can't read '" + name + "' of " + clazz.getName(), e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new FieldException("can't read '" + name + "' of " + clazz.getName(), e);
		}
	}

	/**
	 * Invoke the method at expression: the part before the last dot selects the target object
	 * (see {@link #get(Object, String)}), the last part names the method. A method taking a
	 * single {@link IArgs} gets args, otherwise a method with as many parameters as args has
	 * values gets the values in order.
	 * 
	 * @return The method's result
	 * @throws MethodException
	 *             if the target or method is not found or the method throws
	 */
	public static Object invokeArgs(Object root, String expression, IArgs args) throws MethodException {
		int index = expression.lastIndexOf('.');
		String name = expression.substring(index + 1);
		Object target = root;
		if (index >= 0) {
			try {
				target = get(root, expression.substring(0, index));
			} catch (FieldException e) {
				throw new MethodException("can't resolve target of '" + expression + "'", e);
			}
		}
		if (target == null) {
			throw new MethodException("target of '" + expression + "' is null");
		}
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < args.size(); i++) {
			values.add(args.get(i));
		}
		Method method = null;
		Object[] parameters = null;
		for (Method candidate : target.getClass().getMethods()) {
			if (!candidate.getName().equals(name) || Modifier.isStatic(candidate.getModifiers())) {
				continue;
			}
			Class<?>[] types = candidate.getParameterTypes();
			if (types.length == 1 && types[0].isAssignableFrom(IArgs.class)
					&& (types[0] != Object.class || values.size() != 1)) {
				method = candidate;
				parameters = new Object[] { args };
				break;
			}
			if (types.length == values.size() && isApplicable(types, values)) {
				method = candidate;
				parameters = values.toArray();
			}
		}
		if (method == null) {
			throw new MethodException("no method '" + name + "' in " + target.getClass().getName());
		}
		try {
			method.setAccessible(true);
			return method.invoke(target, parameters);
		} catch (InvocationTargetException e) {
			throw new MethodException("method '" + name + "' failed", e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new MethodException("can't invoke '" + name + "'", e);
		}
	}

	private static boolean isApplicable(Class<?>[] types, List<Object> values) {
		for (int i = 0; i < types.length; i++) {
			if (!isAssignable(types[i], values.get(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isAssignable(Class<?> type, Object value) {
		if (value == null) {
			return !type.isPrimitive();
		}
		return MethodType.methodType(type).wrap().returnType().isInstance(value);
	}

	/**
	 * Write value at expression: the part before the last dot selects the target object (see
	 * {@link #get(Object, String)}), the last part names the property.
	 * 
	 * @return The previous value for {@link IBasicAccessSupport}, {@link Map} and {@link IArgs}
	 *         targets, null for bean properties
	 * @throws FieldException
	 *             if the target is null or the property is not writable
	 */
	public static Object set(Object root, String expression, Object value) throws FieldException {
		int index = expression.lastIndexOf('.');
		String name = expression.substring(index + 1);
		Object target = index < 0 ? root : get(root, expression.substring(0, index));
		if (target == null) {
			throw new FieldException("target of '" + expression + "' is null");
		}
		return setValue(target, name, value);
	}

	/**
	 * Write the property name of object.
	 */
	@SuppressWarnings("unchecked")
	protected static Object setValue(Object object, String name, Object value) throws FieldException {
		if (object instanceof IBasicAccessSupport access) {
			return access.basicSetValue(name, value);
		}
		if (object instanceof Map<?, ?> map) {
			return ((Map<Object, Object>) map).put(name, value);
		}
		if (object instanceof IArgs args) {
			Object previous = args.get(name);
			args.put(name, value);
			return previous;
		}
		Class<?> clazz = object.getClass();
		String setterName = "set" + capitalize(name);
		try {
			for (Method method : clazz.getMethods()) {
				if (method.getName().equals(setterName) && method.getParameterCount() == 1
						&& !Modifier.isStatic(method.getModifiers())
						&& isAssignable(method.getParameterTypes()[0], value)) {
					method.setAccessible(true);
					method.invoke(object, value);
					return null;
				}
			}
			Field field = clazz.getField(name);
			if (Modifier.isFinal(field.getModifiers()) || !isAssignable(field.getType(), value)) {
				throw new FieldException("property '" + name + "' of " + clazz.getName() + " is not writable");
			}
			field.set(object, value);
			return null;
		} catch (NoSuchFieldException e) {
			throw new FieldException("no writable property '" + name + "' in " + clazz.getName(), e);
		} catch (InvocationTargetException e) {
			throw new FieldException("can't write '" + name + "' of " + clazz.getName(), e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new FieldException("can't write '" + name + "' of " + clazz.getName(), e);
		}
	}

}
