package de.obvara.tools.functor;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * Helpers to run functors named by class.
 */
public class FunctorTools {

	/**
	 * Create the functor named className: an {@link IFunctor} or an {@link IFunctorFactory}
	 * whose functor is used.
	 */
	protected static IFunctor<?> createFunctor(String className) throws FunctorException {
		try {
			Object object = ObjectTools.createObject(className, Object.class, null);
			if (object instanceof IFunctorFactory) {
				return ((IFunctorFactory) object).createFunctor();
			}
			if (object instanceof IFunctor) {
				return (IFunctor<?>) object;
			}
			throw new FunctorException("'" + className + "' is neither a functor nor a functor factory");
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e);
		}
	}

	/**
	 * Create the functor named className (see {@link #perform(String, IArgs)}), perform it with
	 * args and return its result, e.g. the object it launched.
	 * 
	 * @return The result of the functor
	 */
	public static Object launch(String className, IArgs args) throws FunctorException {
		return createFunctor(className).perform(new FunctorCall(null, args));
	}

	/**
	 * Create the functor named className and perform it with args. className names an
	 * {@link IFunctor} or an {@link IFunctorFactory}.
	 * 
	 * @throws FunctorException
	 *             if the functor can not be created or fails
	 */
	public static void perform(String className, IArgs args) throws FunctorException {
		launch(className, args);
	}

}
