package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.model.ICommand;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Base of the commands: the interindustry class byte 00.
 */
public abstract class AbstractCmd implements ICommand {

	protected static final ILogger Log = LogTools.getLogger(AbstractCmd.class);

	protected AbstractCmd() {
		super();
	}

	/**
	 * The class byte of the requests.
	 */
	public int getCla() {
		return 0x00;
	}

}
