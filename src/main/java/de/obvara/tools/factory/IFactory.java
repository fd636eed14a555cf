package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates instances of a type from arguments.
 *
 * @param <T>
 *            The type of the instances
 */
public interface IFactory<T> {

	/**
	 * Create a new instance configured by <code>args</code>.
	 *
	 * @throws ObjectCreationException
	 *             if no instance can be created
	 */
	public T createInstance(IArgs args) throws ObjectCreationException;

	/**
	 * The (most specific known) class of the instances created.
	 */
	public Class<? extends T> getResultType();

}
