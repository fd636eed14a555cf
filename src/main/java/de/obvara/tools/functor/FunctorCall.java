package de.obvara.tools.functor;

/**
 * The default {@link IFunctorCall}: the arguments and the object that issues the call.
 */
public class FunctorCall implements IFunctorCall {

	private final Object owner;

	private final IArgs args;

	/**
	 * @param owner
	 *            the object that issues the call, may be null
	 * @param args
	 *            the call arguments; null gives empty args
	 */
	public FunctorCall(Object owner, IArgs args) {
		this.owner = owner;
		this.args = args == null ? Args.create() : args;
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	public Object getOwner() {
		return owner;
	}

}
