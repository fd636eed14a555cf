/*
 * Static helper that reads the status of a PIN. It selects the PIN's directory through the file
 * system application, then sends the proprietary status request and hands back the card's response
 * as received.
 */
package de.obvara.security.smartcard.os.gematik.g1;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class EGKTools {

	public static ResponseAPDU getPinState(IFileSystemApplication app,
			ICardTransmitter transmitter, IPinInfo pinInfo)
			throws CardApplicationException {
		// Selection has to come first because the request carries only the PIN reference, not a
		// path.
		app.selectDf(pinInfo.getDirectory(), false);
		// Uses the same four header values as GematikGetPinStatus.create: class 0x80, instruction
		// 0x20, zero, then the reference.
		RequestAPDU request = new RequestAPDU(0x80, 0x20, 0, pinInfo.getReference());
		try {
			return transmitter.transmit(request);
		} catch (CardException e) {
			// Transport failures are wrapped, but status words in a returned response are not
			// checked here.
			throw CardApplicationException.create(e);
		}
	}

	private EGKTools() {
		super();
	}

}
