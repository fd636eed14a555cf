package de.obvara.tools.functor;

/**
 * Marks an object that provides a result.
 * 
 * @param <R>
 *            The result type
 */
public interface IResultProvider<R> {
}
