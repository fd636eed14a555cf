/*
 * Represents one card seen in a PC/SC reader, fixed at creation by its terminal, its ATR and the
 * reader's card event count. It opens connections through PCSCCardConnection.connect: exclusive
 * ones synchronously, shared ones on a background task that retries while another party holds the
 * card exclusively. PCSCCardTerminal replaces this object when the event count or ATR changes, and
 * connect refuses to hand out a connection once this object is no longer the terminal's current
 * card.
 */
package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.concurrent.ITaskCallback;

import java.util.concurrent.Future;

/**
 * A card in a PC/SC reader, identified by the reader's card event count and the ATR.
 */
public class PCSCCard implements ICard {

	private final PCSCCardTerminal cardTerminal;

	private final ATR atr;

	/**
	 * The card event counter from the high 16 bits of the reader state; the terminal compares it
	 * to detect a removed and reinserted card.
	 */
	private final int eventCount;

	private final AttributeMap attributes = new AttributeMap();

	protected PCSCCard(PCSCCardTerminal cardTerminal, ATR atr, int eventCount) {
		super();
		this.cardTerminal = cardTerminal;
		this.atr = atr;
		this.eventCount = eventCount;
	}

	@Override
	public ICardConnection connectExclusive(int protocolMask) throws CardException {
		return PCSCCardConnection.connect(cardTerminal, this, _PCSC.SCARD_SHARE_EXCLUSIVE, protocolMask);
	}

	@Override
	public Future<ICardConnection> connectShared(final int protocolMask, ITaskCallback<ICardConnection> callback) {
		AbstractFutureTask<ICardConnection> task = new AbstractFutureTask<ICardConnection>() {

			@Override
			protected ICardConnection compute() throws Exception {
				// Loops until connected: only a CardException caused by a PCSCException with
				// SCARD_E_SHARING_VIOLATION is retried every 100 ms, and any other failure ends
				// the task.
				while (true) {
					try {
						return PCSCCardConnection.connect(cardTerminal, PCSCCard.this, _PCSC.SCARD_SHARE_SHARED,
								protocolMask);
					} catch (CardException e) {
						if (!(e.getCause() instanceof PCSCException)
								|| ((PCSCException) e.getCause()).getErrorCode() != _PCSC.SCARD_E_SHARING_VIOLATION) {
							throw e;
						}
					}
					// held exclusively by another party: try again
					Thread.sleep(100);
				}
			}
		};
		if (callback != null) {
			task.addTaskCallback(callback);
		}
		// The task runs on the shared executor and the caller gets it back as the Future; an
		// interrupt during the sleep ends the task with InterruptedException.
		Executor.get().execute(task);
		return task;
	}

	@Override
	public ATR getAtr() {
		return atr;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	protected int getEventCount() {
		return eventCount;
	}

	/**
	 * A contactless card has the ATR a PC/SC reader builds for it (PC/SC part 3): 3B 8n 80 01 ...
	 */
	@Override
	public boolean isContactless() {
		byte[] bytes = atr.getBytes();
		// E.g. 3B 8F 80 01 ... passes, since 0x8F & 0xF0 is 0x80; bytes[2] is masked because 0x80
		// as a signed byte is -128. ATRs shorter than four bytes give false.
		return bytes.length >= 4 && bytes[0] == 0x3B && (bytes[1] & 0xF0) == 0x80 && (bytes[2] & 0xff) == 0x80
				&& bytes[3] == 0x01;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return cardTerminal.getName() + ": " + atr;
	}
}
