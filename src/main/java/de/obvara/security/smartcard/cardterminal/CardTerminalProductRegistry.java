/*
 * Holds one registry for the whole process. It starts as a StandardCardTerminalProductRegistry,
 * and set replaces it for every later caller of get.
 */
package de.obvara.security.smartcard.cardterminal;

public class CardTerminalProductRegistry {

	private static ICardTerminalProductRegistry ACTIVE = new StandardCardTerminalProductRegistry();

	public static ICardTerminalProductRegistry get() {
		return ACTIVE;
	}

	public static void set(ICardTerminalProductRegistry registry) {
		ACTIVE = registry;
	}

}
