/*
 * Replays queued responses in the order they were added and ignores what the request contains;
 * addResponse fills the queue, and each transmit returns the next entry.
 */
package de.obvara.security.smartcard.card.emulator;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;

import java.util.ArrayList;
import java.util.List;

public class DebugScript extends AbstractCardEmulator {

	private List<ResponseAPDU> responses = new ArrayList<ResponseAPDU>();

	private int index = 0;

	public void addResponse(byte[] data, int offset, int length) {
		ResponseAPDU apdu = new ResponseAPDU(data, offset, length);
		responses.add(apdu);
	}

	@Override
	public ResponseAPDU transmit(RequestAPDU apdu) throws CardException {
		// Once every queued response has been returned, List.get throws IndexOutOfBoundsException.
		ResponseAPDU response = responses.get(index);
		index++;
		return response;
	}
}
