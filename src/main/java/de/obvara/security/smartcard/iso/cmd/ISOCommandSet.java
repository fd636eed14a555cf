/*
 * Holds one ISO command encoder per command interface and hands them out by that interface type.
 * The constructor registers the built-in encoders. Callers can add or replace entries later
 * through registerCommand.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.model.ICommand;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of usable commands in an ISO 7816 environment.
 */
public class ISOCommandSet {

	/**
	 * Keyed by each command's getCommandType value, so at most one encoder exists per interface.
	 */
	private final Map<Class, ICommand> commands = new HashMap<Class, ICommand>();

	public ISOCommandSet() {
		super();
		registerCommand(new ISOCmdChangeReferenceData());
		registerCommand(new ISOCmdExternalAuthenticate());
		registerCommand(new ISOCmdGeneralAuthenticate());
		registerCommand(new ISOCmdGetChallenge());
		registerCommand(new ISOCmdInternalAuthenticate());
		registerCommand(new ISOCmdManageSecurityEnvironment());
		registerCommand(new ISOCmdPerformSecurityOperation());
		registerCommand(new ISOCmdReadBinary());
		registerCommand(new ISOCmdReadRecord());
		registerCommand(new ISOCmdResetRetryCounter());
		registerCommand(new ISOCmdSelect());
		registerCommand(new ISOCmdVerify());
		registerCommand(new ISOCmdCreate());
		registerCommand(new ISOCmdAppendRecord());
		registerCommand(new ISOCmdUpdateBinary());
		registerCommand(new ISOCmdUpdateRecord());
	}

	/**
	 * Returns null when no encoder is registered for the type. The unchecked cast relies on
	 * getCommandType matching the interface the command implements.
	 */
	public <T extends ICommand> T getCommand(Class<T> commandType) {
		return (T) commands.get(commandType);
	}

	public void registerCommand(ICommand command) {
		// A second command with the same type replaces the first, so a custom encoder registered
		// after construction overrides the built-in one.
		commands.put(command.getCommandType(), command);
	}
}
