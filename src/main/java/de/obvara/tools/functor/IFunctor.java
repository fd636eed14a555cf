package de.obvara.tools.functor;

/**
 * A piece of code that can be performed with a call context.
 * 
 * @param <R>
 *            The result type
 */
public interface IFunctor<R> {

	/**
	 * @param call
	 *            the call context (arguments)
	 * @return The result
	 */
	public R perform(IFunctorCall call) throws FunctorException;

}
