package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * A functor whose behaviour is a piece of source code, e.g. a script that a
 * user configured as a callback.
 * <p>
 * A handler, if set, runs the source. Otherwise the source is evaluated by the
 * javax.script engine named by the type (e.g. "JavaScript"), with each call
 * argument bound as a script variable; the script's value is the result.
 *
 * @param <T>
 *            the result type
 */
public class CodeExit<T> implements IFunctor<T> {

	/** the object the exit belongs to, its class loader finds the script engines */
	private final Object owner;

	private String type;

	private String source;

	private ICodeExitHandler handler;

	public CodeExit() {
		this(null);
	}

	public CodeExit(Object owner) {
		this.owner = owner;
	}

	public String getSource() {
		return source;
	}

	@Override
	public T perform(IFunctorCall call) throws FunctorException {
		if (handler != null) {
			return handler.perform(this, call);
		}
		return performScript(call);
	}

	@SuppressWarnings("unchecked")
	private T performScript(IFunctorCall call) throws FunctorException {
		ClassLoader loader = (owner == null ? CodeExit.class : owner.getClass()).getClassLoader();
		ScriptEngine engine = type == null ? null : new ScriptEngineManager(loader).getEngineByName(type);
		if (engine == null) {
			throw new FunctorException("no script engine for code exit type '" + type + "'");
		}
		IArgs args = call.getArgs();
		for (String name : args.names()) {
			engine.put(name, args.get(name));
		}
		try {
			return (T) engine.eval(source);
		} catch (ScriptException e) {
			throw new FunctorException(e);
		}
	}

	public void setHandler(ICodeExitHandler handler) {
		this.handler = handler;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * The language of the source, the name of a javax.script engine.
	 */
	public void setType(String type) {
		this.type = type;
	}

}
