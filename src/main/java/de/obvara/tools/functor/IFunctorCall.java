package de.obvara.tools.functor;

/**
 * The context of a single {@link IFunctor#perform(IFunctorCall)}.
 */
public interface IFunctorCall {

	/**
	 * @return The call arguments
	 */
	public IArgs getArgs();

}
