package de.obvara.claptz;

/**
 * Helpers for instruments.
 */
public class InstrumentTools {

	/**
	 * The instrument <code>id</code> of <code>registry</code>, or null if it is not installed.
	 */
	public static Object lookupInstrument(InstrumentRegistry registry, String id) {
		return registry.lookup(id);
	}

	private InstrumentTools() {
	}

}
