/*
 * Card application contract for PIN verify and PIN modify through a terminal. Callers ask the
 * supports methods, which come in general, direct and indirect forms, whether a given PIN codec
 * works. They then send a request APDU and get back the card's response. Modify takes an array of
 * messages and the isMod2 flag, while verify takes a single message.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessage;

public interface IPinEntryApplication extends ICardApplication {

	ResponseAPDU sendModifyRequest(RequestAPDU request, IPinCodec pinCodec,
			boolean isMod2, IMessage[] messages) throws CardApplicationException;

	ResponseAPDU sendVerifyRequest(RequestAPDU request, IPinCodec pinCodec,
			IMessage message) throws CardApplicationException;

	boolean supportsPinModify(IPinCodec pinCodec);
	
	boolean supportsPinModifyDirect(IPinCodec pinCodec);

	boolean supportsPinModifyIndirect(IPinCodec pinCodec);
	
	boolean supportsPinVerify(IPinCodec pinCodec);

	boolean supportsPinVerifyDirect(IPinCodec pinCodec);
	
	boolean supportsPinVerifyIndirect(IPinCodec pinCodec);

}
