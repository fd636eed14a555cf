package de.obvara.tools.functor;

/**
 * Performing a functor was cancelled (e.g. by the user).
 */
public class FunctorCancelledException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorCancelledException() {
		super("cancelled");
	}

}
