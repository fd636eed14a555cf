/*
 * Static holder of the explorer's logger and message bundle, from which CardExplorer takes its
 * window title, button and node labels; the class cannot be instantiated.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * The logger and the message bundle of this package.
 */
public class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
