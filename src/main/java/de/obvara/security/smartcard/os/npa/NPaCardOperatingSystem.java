/*
 * nPA profile. Its command set adds the terminate command, and response checking has two stages.
 * First a static handler maps status 69 82 under three request keys (2A, 20 and 00) to a
 * CardStatusCodeException carrying the keys-terminated message. Then the common checks of the
 * superclass run.
 */
package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CardResponseHandler;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.message.IMessageBundle;

/**
 * nPA Operating System
 * 
 */
public class NPaCardOperatingSystem extends CommonCardOperatingSystem {
	final private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared by all instances, filled once in the static block below and not changed anywhere else
	 * in this class.
	 */
	private static CardResponseHandler cardResponseHandler;

	static {
		cardResponseHandler = new CardResponseHandler();
		cardResponseHandler.addResponseMap("2A", "69", "82",
				CardStatusCodeException.class, Msg.getString(
						"NPaCardOperatingSystem.keysTerminated", new Object[] {}));
		cardResponseHandler.addResponseMap("20", "69", "82",
				CardStatusCodeException.class, Msg.getString(
						"NPaCardOperatingSystem.keysTerminated", new Object[] {}));
		cardResponseHandler.addResponseMap("00", "69", "82",
				CardStatusCodeException.class, Msg.getString(
						"NPaCardOperatingSystem.keysTerminated", new Object[] {}));
	}

	@Override
	public void checkResponse(RequestAPDU requestAPDU, ResponseAPDU responseAPDU)
			throws CardApplicationException {
		// Order matters: the nPA mapping is consulted before super.checkResponse, so it handles a
		// matching 69 82 response before the generic check sees it.
		cardResponseHandler.checkResponse(requestAPDU, responseAPDU);
		super.checkResponse(requestAPDU, responseAPDU);
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "NPa OS";
	}
}
