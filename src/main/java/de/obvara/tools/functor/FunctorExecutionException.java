package de.obvara.tools.functor;

/**
 * The code of a functor failed; the cause is the exception it threw.
 */
public class FunctorExecutionException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorExecutionException(Throwable cause) {
		super(cause);
	}

}
