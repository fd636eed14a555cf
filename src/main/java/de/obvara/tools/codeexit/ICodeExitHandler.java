package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Runs the source of a {@link CodeExit}.
 */
public interface ICodeExitHandler {

	public <T> T perform(CodeExit<T> exit, IFunctorCall call) throws FunctorException;

}
