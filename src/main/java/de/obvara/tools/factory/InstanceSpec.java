package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectCreationExecutionException;

import java.lang.reflect.InvocationTargetException;

/**
 * Tells how to get an instance of a type: either a given value or a new instance of a class.
 */
public class InstanceSpec {

	/**
	 * A spec whose instance is <code>value</code> itself.
	 */
	public static InstanceSpec createFromValue(Class<?> type, Object value) {
		return new InstanceSpec(type, value);
	}

	/**
	 * A spec that creates a new instance of <code>type</code> (no-argument constructor) on each
	 * {@link #createInstance()}.
	 */
	public static InstanceSpec createNew(Class<?> type) {
		return new InstanceSpec(type, null);
	}

	/**
	 * The spec given by the argument <code>name</code>: <code>defaultSpec</code> if missing, the
	 * spec itself if it is an {@link InstanceSpec}, a new instance of a {@link Class} or a class
	 * name, or else the value itself, which must be of <code>type</code>.
	 *
	 * @throws ObjectCreationException
	 *             if a named class can't be loaded or the value is not of <code>type</code>
	 */
	public static InstanceSpec get(IArgs args, String name, Class<?> type, InstanceSpec defaultSpec)
			throws ObjectCreationException {
		Object value = args == null ? null : args.get(name);
		if (value == null) {
			return defaultSpec;
		}
		if (value instanceof InstanceSpec) {
			return (InstanceSpec) value;
		}
		Class<?> clazz = null;
		if (value instanceof Class) {
			clazz = (Class<?>) value;
		} else if (value instanceof String) {
			try {
				clazz = Class.forName((String) value, false, InstanceSpec.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new ObjectCreationException("can't load class '" + value + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (clazz != null) {
			if (!type.isAssignableFrom(clazz)) {
				throw new ObjectCreationException(clazz.getName() + " is not a " + type.getName()); //$NON-NLS-1$
			}
			return createNew(clazz);
		}
		if (!type.isInstance(value)) {
			throw new ObjectCreationException("argument '" + name + "' is not a " + type.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return createFromValue(type, value);
	}

	private final Class<?> type;

	/**
	 * The instance, null to create new ones.
	 */
	private final Object value;

	protected InstanceSpec(Class<?> type, Object value) {
		super();
		this.type = type;
		this.value = value;
	}

	/**
	 * The given value, or a new instance of the class.
	 *
	 * @throws ObjectCreationException
	 *             if the class can't be instantiated; {@link ObjectCreationExecutionException} if
	 *             its constructor fails
	 */
	public Object createInstance() throws ObjectCreationException {
		if (value != null) {
			return value;
		}
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (InvocationTargetException e) {
			throw new ObjectCreationExecutionException(e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ObjectCreationException("can't create instance of '" + type.getName() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
