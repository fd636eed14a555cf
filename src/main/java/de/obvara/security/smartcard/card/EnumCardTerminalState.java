package de.obvara.security.smartcard.card;

/**
 * The state of a card terminal.
 */
public enum EnumCardTerminalState {

	/** The terminal can't be used (e.g. detached). */
	UNAVAILABLE,

	/** No card in the terminal. */
	EMPTY,

	/** A card is in the terminal. */
	PRESENT,

	/** A card is in the terminal but does not answer (no ATR). */
	MUTE

}
