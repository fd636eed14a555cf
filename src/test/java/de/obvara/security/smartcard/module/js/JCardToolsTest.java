/*
 * Compiles a JavaScript card function and performs it against a StandInReader connection. The
 * script sends a SELECT by AID given as a hex string, and its last expression, the status word in
 * hex followed by the terminal name, becomes the result. The args hold only "connection", yet the
 * script can also use "terminal".
 */
package de.obvara.security.smartcard.module.js;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.module.common.CardFunction;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;

import org.junit.jupiter.api.Test;

/**
 * A card function written in JavaScript run on the stand-in card.
 */
class JCardToolsTest {

	@Test
	void runsTheScriptOnTheConnection() throws Exception {
		try (StandInReader reader = new StandInReader()) {
			ICardConnection connection = reader.connect();
			CardFunction function = JCardTools.create("selectPkcs15", //$NON-NLS-1$
					"var r = connection.transmit('00A4040C0CA000000063504B43532D3135');" //$NON-NLS-1$
							+ "java.lang.Integer.toHexString(r.getSw()) + ' ' + terminal.getName();"); //$NON-NLS-1$
			IArgs args = Args.create();
			args.put("connection", connection); //$NON-NLS-1$

			// Performs the script with the args. The value of its last expression is returned.
			Object result = function.getDelegate().perform(new FunctorCall(this, args));

			// toHexString of 0x9000 gives "9000", followed by the reader's terminal name.
			assertEquals("9000 " + reader.getTerminal().getName(), result);
			connection.close(0);
		}
	}
}
