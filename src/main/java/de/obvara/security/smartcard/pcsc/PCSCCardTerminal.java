/*
 * Represents one named PC/SC reader of a PCSCCardSystem and uses the system's main context for
 * each query. State and card are read on demand with a zero-timeout SCardGetStatusChange starting
 * from SCARD_STATE_UNAWARE, so each call reflects the reader's present state. getCard caches a
 * PCSCCard and replaces it when the card event count or ATR differs, which lets connections detect
 * a swapped card. dispose only sets a flag; afterwards getCard returns null, getState reports
 * UNAVAILABLE and connectDirect throws.
 */
package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.EnumCardTerminalState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Arrays;

import com.sun.jna.NativeLong;

/**
 * A PC/SC reader.
 */
public class PCSCCardTerminal implements ICardTerminal {

	private static final ILogger Log = LogTools.getLogger(PCSCCardTerminal.class);

	private final PCSCCardSystem cardSystem;

	private final String name;

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * The cached card, read and replaced only inside the synchronized getCard.
	 */
	private PCSCCard card;

	private volatile boolean disposed;

	protected PCSCCardTerminal(PCSCCardSystem cardSystem, String name) {
		super();
		this.cardSystem = cardSystem;
		this.name = name;
	}

	@Override
	public ICardConnection connectDirect() throws CardException {
		if (disposed) {
			throw new CardUnavailable("card terminal " + name + " is disposed");
		}
		// Direct mode with protocol mask 0 negotiates no protocol; the current card, or null for
		// an empty reader, is passed so connect can check for a swap.
		return PCSCCardConnection.connect(this, (PCSCCard) getCard(), _PCSC.SCARD_SHARE_DIRECT, 0);
	}

	@Override
	public void dispose() {
		disposed = true;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * The card in the reader; a new card object when the reader counted a card event (removal,
	 * insertion) since the last call. Null when disposed.
	 */
	@Override
	public synchronized ICard getCard() {
		if (disposed) {
			card = null;
			return null;
		}
		try {
			_PCSC.SCARD_READERSTATE state = queryState();
			int events = (int) state.dwEventState.longValue();
			// An absent or mute card gives null and drops the cached card.
			if ((events & _PCSC.SCARD_STATE_PRESENT) == 0 || (events & _PCSC.SCARD_STATE_MUTE) != 0) {
				card = null;
				return null;
			}
			// Only the first cbAtr bytes of the fixed ATR buffer are valid.
			byte[] atr = Arrays.copyOf(state.rgbAtr, state.cbAtr.intValue());
			// The high 16 bits of the event state are the card event counter, e.g. events
			// 0x00030022 give a count of 3.
			int eventCount = events >>> 16;
			// A new PCSCCard is made only when the count or ATR changed; otherwise the same object
			// is returned, which the identity check in PCSCCardConnection.connect relies on.
			if (card == null || card.getEventCount() != eventCount || !Arrays.equals(card.getAtr().getBytes(), atr)) {
				card = new PCSCCard(this, new ATR(atr), eventCount);
			}
			return card;
		} catch (PCSCException e) {
			// A failed query is logged at debug level and treated as no card.
			Log.debug("{}: no card, {}", name, e.getMessage());
			card = null;
			return null;
		}
	}

	@Override
	public ICardSystem getCardSystem() {
		return cardSystem;
	}

	protected NativeLong getContext() {
		return cardSystem.getContext();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public EnumCardTerminalState getState() {
		if (disposed) {
			return EnumCardTerminalState.UNAVAILABLE;
		}
		try {
			int events = (int) queryState().dwEventState.longValue();
			// Mute is tested before present, so a present but mute card reports MUTE; a state with
			// none of the flags, or a failed query, gives UNAVAILABLE.
			if ((events & _PCSC.SCARD_STATE_MUTE) != 0) {
				return EnumCardTerminalState.MUTE;
			}
			if ((events & _PCSC.SCARD_STATE_PRESENT) != 0) {
				return EnumCardTerminalState.PRESENT;
			}
			if ((events & _PCSC.SCARD_STATE_EMPTY) != 0) {
				return EnumCardTerminalState.EMPTY;
			}
		} catch (PCSCException e) {
			Log.debug("{}: state unknown, {}", name, e.getMessage());
		}
		return EnumCardTerminalState.UNAVAILABLE;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * The current reader state from SCardGetStatusChange.
	 */
	private _PCSC.SCARD_READERSTATE queryState() throws PCSCException {
		// Not synchronized; the single unaware entry with zero timeout makes the call return the
		// current state without waiting.
		_PCSC.SCARD_READERSTATE[] states = (_PCSC.SCARD_READERSTATE[]) new _PCSC.SCARD_READERSTATE().toArray(1);
		states[0].szReader = name;
		states[0].dwCurrentState = new NativeLong(_PCSC.SCARD_STATE_UNAWARE);
		PCSCTools.check("SCardGetStatusChange",
				_PCSC.get().SCardGetStatusChange(getContext(), new NativeLong(0), states, new NativeLong(1)));
		return states[0];
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return name;
	}
}
