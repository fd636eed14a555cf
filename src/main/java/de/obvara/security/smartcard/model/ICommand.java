package de.obvara.security.smartcard.model;

/**
 * A command of a card operating system: it builds the request APDUs of one instruction.
 */
public interface ICommand {

	/**
	 * The type a command set registers the command under, usually its ICmd... interface.
	 */
	Class<?> getCommandType();

	/**
	 * The instruction byte.
	 */
	int getIns();

}
