package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.ICodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs a code exit's source as JavaScript, with terminal, card and connection bound as script
 * globals.
 */
public class JSCodeExitHandler implements ICodeExitHandler {

	@Override
	public <T> T perform(CodeExit<T> exit, IFunctorCall call)
			throws FunctorException {
		// The call arguments must carry an ICardConnection under "connection". Without it, getCard
		// below fails.
		ICardConnection connection = (ICardConnection) call.getArgs().get(
				"connection");

		// create a new JavaScript engine
		ScriptEngineManager mgr = new ScriptEngineManager();
		// A new engine is created per call, so no script state survives between performs.
		ScriptEngine engine = mgr.getEngineByName("nashorn");
		if (engine == null) {
			// fall back to any available JavaScript engine
			engine = mgr.getEngineByName("JavaScript");
		}
		// expose the smartcard objects to the script
		engine.put("terminal", JCardTerminal.create(connection.getCard()
				.getCardTerminal()));
		engine.put("card", JCard.create(connection.getCard()));
		engine.put("connection", JConnection.create(connection));
		try {
			// evaluate the script: its value is the result
			return (T) engine.eval(exit.getSource());
		} catch (ScriptException e1) {
			e1.printStackTrace();
			throw new FunctorException(e1);
		}
	}

}
