/*
 * Makes functors from optional arguments; FunctorTools.createFunctor calls it without any.
 */
package de.obvara.tools.functor;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates {@link IFunctor}s.
 */
public interface IFunctorFactory {

	public IFunctor<?> createFunctor(Object... args) throws ObjectCreationException;

}
