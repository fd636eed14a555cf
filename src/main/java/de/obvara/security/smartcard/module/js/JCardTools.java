package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.module.common.CardFunction;
import de.obvara.tools.codeexit.CodeExit;

public class JCardTools {

	/**
	 * Create a CardFunction backed by a JavaScript implementation code.
	 * 
	 * @param name
	 * @param source
	 * @return
	 */
	public static CardFunction create(String name, String source) {
		// The function's behaviour is the script source, which is run by JSCodeExitHandler when
		// the code exit is performed.
		CardFunction function = new CardFunction();
		function.setName(name);
		CodeExit exit = new CodeExit();
		exit.setSource(source);
		exit.setHandler(new JSCodeExitHandler());
		function.setDelegate(exit);
		return function;
	}

}
