/*
 * Tracks the PC/SC readers and waits for reader or card state changes. One context serves
 * getCardTerminals and, through getContext, the terminals' queries and connections. A separate
 * wait context, created lazily, is used only inside waitForChange, which holds the knownStates
 * lock while waiting so dispose can cancel it from another thread. getCardTerminals keeps one
 * PCSCCardTerminal per reader name in the order first seen and disposes those whose reader
 * vanished. After dispose the contexts are released and waitForChange throws.
 */
package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;

/**
 * The card system of the PC/SC service (pcscd). It holds a PC/SC context for the terminals and
 * connections and a second one for {@link #waitForChange(long)}.
 */
public class PCSCCardSystem implements ICardSystem {

	/**
	 * Contexts are user-scoped; an UnsatisfiedLinkError is turned into a CardException, so
	 * constructing without the native library fails with a checked exception.
	 */
	private static NativeLong establishContext() throws CardException {
		NativeLongByReference context = new NativeLongByReference();
		try {
			PCSCTools.check("SCardEstablishContext",
					_PCSC.get().SCardEstablishContext(new NativeLong(_PCSC.SCARD_SCOPE_USER), null, null, context));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		} catch (UnsatisfiedLinkError e) {
			throw new CardException("PC/SC library not available", e);
		}
		return context.getValue();
	}

	/**
	 * Calls SCardListReaders twice: first with a null buffer to learn the needed length, then to
	 * fill a buffer of that size, which PCSCTools.toStrings splits into names.
	 * SCARD_E_NO_READERS_AVAILABLE from either call gives an empty list.
	 */
	private static List<String> listReaders(NativeLong context) throws PCSCException {
		NativeLongByReference length = new NativeLongByReference(new NativeLong(0));
		NativeLong rc = _PCSC.get().SCardListReaders(context, null, null, length);
		if ((int) rc.longValue() == _PCSC.SCARD_E_NO_READERS_AVAILABLE) {
			return Collections.emptyList();
		}
		PCSCTools.check("SCardListReaders", rc);
		byte[] buffer = new byte[length.getValue().intValue()];
		rc = _PCSC.get().SCardListReaders(context, null, buffer, length);
		if ((int) rc.longValue() == _PCSC.SCARD_E_NO_READERS_AVAILABLE) {
			return Collections.emptyList();
		}
		PCSCTools.check("SCardListReaders", rc);
		return PCSCTools.toStrings(buffer, length.getValue().intValue());
	}

	private final NativeLong context;

	/**
	 * Created by the first waitForChange and released by dispose; volatile because dispose reads
	 * it without the knownStates lock to cancel a wait.
	 */
	private volatile NativeLong waitContext;

	private final Map<String, PCSCCardTerminal> terminals = new LinkedHashMap<>();

	/**
	 * The reader states last seen by {@link #waitForChange(long)}.
	 */
	private final Map<String, NativeLong> knownStates = new HashMap<>();

	/**
	 * Set by dispose under the object lock and read by waitForChange under the knownStates lock,
	 * hence volatile.
	 */
	private volatile boolean disposed;

	/**
	 * Whether a thread is inside {@link #waitForChange(long)}: dispose cancels its wait until it
	 * leaves.
	 */
	private volatile boolean waiting;

	/**
	 * Connect to the PC/SC service.
	 */
	public PCSCCardSystem() throws CardException {
		super();
		this.context = establishContext();
	}

	/**
	 * Release the PC/SC contexts (a pending {@link #waitForChange(long)} is cancelled) and dispose
	 * the terminals.
	 */
	public void dispose() {
		// Terminals are disposed and the main context released under the object lock, so this
		// cannot overlap getCardTerminals.
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
			for (PCSCCardTerminal terminal : terminals.values()) {
				terminal.dispose();
			}
			terminals.clear();
			_PCSC.get().SCardReleaseContext(context);
		}
		// Runs outside both locks. While a waiter is inside, its wait context is cancelled again
		// and again, because the waiter may not yet have reached SCardGetStatusChange when the
		// first cancel arrives; waitContext can still be null if the waiter has not created it.
		while (waiting) {
			NativeLong pending = waitContext;
			if (pending != null) {
				_PCSC.get().SCardCancel(pending);
			}
			Thread.yield();
		}
		// Taking the knownStates lock waits for a waiter still finishing; any later waitForChange
		// sees disposed and throws before using the context.
		NativeLong wait = waitContext;
		if (wait != null) {
			synchronized (knownStates) {
				_PCSC.get().SCardReleaseContext(wait);
				waitContext = null;
			}
		}
	}

	@Override
	public synchronized List<ICardTerminal> getCardTerminals() throws CardException {
		List<String> names;
		try {
			names = listReaders(context);
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
		// Terminals whose reader is gone or that were disposed are dropped, so a reader that
		// returns later gets a new PCSCCardTerminal.
		for (Iterator<PCSCCardTerminal> it = terminals.values().iterator(); it.hasNext();) {
			PCSCCardTerminal terminal = it.next();
			if (!names.contains(terminal.getName()) || terminal.isDisposed()) {
				terminal.dispose();
				it.remove();
			}
		}
		for (String name : names) {
			// Existing terminals are kept, so callers get the same object and its cached card
			// across calls.
			terminals.computeIfAbsent(name, n -> new PCSCCardTerminal(this, n));
		}
		// A copy in first-seen order, so callers cannot change the internal map.
		return new ArrayList<>(terminals.values());
	}

	protected NativeLong getContext() {
		return context;
	}

	@Override
	public boolean waitForChange(long timeoutMillis) throws CardException {
		// The whole wait holds the knownStates lock, so concurrent callers take turns; waiting
		// tells dispose to keep cancelling.
		synchronized (knownStates) {
			waiting = true;
			try {
				if (disposed) {
					throw new CardException("card system disposed");
				}
				if (waitContext == null) {
					waitContext = establishContext();
				}
				List<String> names = listReaders(waitContext);
				// Forgets the states of readers that are no longer listed.
				knownStates.keySet().retainAll(names);
				// One entry per reader plus the plug-and-play entry at the end; readers seen for
				// the first time start as SCARD_STATE_UNAWARE.
				_PCSC.SCARD_READERSTATE[] states = (_PCSC.SCARD_READERSTATE[]) new _PCSC.SCARD_READERSTATE()
						.toArray(names.size() + 1);
				boolean unknown = false;
				for (int i = 0; i < names.size(); i++) {
					states[i].szReader = names.get(i);
					NativeLong known = knownStates.get(names.get(i));
					unknown |= known == null;
					states[i].dwCurrentState = known == null ? new NativeLong(_PCSC.SCARD_STATE_UNAWARE) : known;
				}
				// the notification entry carries the number of readers in its high word
				states[names.size()].szReader = _PCSC.PNP_NOTIFICATION;
				// E.g. three readers give 3 << 16 = 0x30000.
				states[names.size()].dwCurrentState = new NativeLong((long) names.size() << 16);
				if (unknown) {
					// learn the current state of new readers first
					NativeLong rc = _PCSC.get().SCardGetStatusChange(waitContext, new NativeLong(0), states,
							new NativeLong(states.length));
					// A zero-timeout call may report a timeout; here that is no error, and the
					// event states are still read.
					if ((int) rc.longValue() != _PCSC.SCARD_E_TIMEOUT) {
						PCSCTools.check("SCardGetStatusChange", rc);
					}
					// The event states, with the changed bit cleared, become the current states,
					// so the real wait below returns only on a later change and not at once for an
					// unaware reader.
					for (int i = 0; i < names.size(); i++) {
						states[i].dwCurrentState = new NativeLong(
								states[i].dwEventState.longValue() & ~_PCSC.SCARD_STATE_CHANGED);
					}
				}
				// A timeout of zero or less waits without limit; the mask keeps SCARD_INFINITE as
				// an unsigned 32-bit value.
				long timeout = timeoutMillis <= 0 ? _PCSC.SCARD_INFINITE & 0xFFFFFFFFL : timeoutMillis;
				NativeLong rc = _PCSC.get().SCardGetStatusChange(waitContext, new NativeLong(timeout), states,
						new NativeLong(states.length));
				// On success the new event states, with the changed bit cleared, are remembered;
				// on timeout or error the states passed in are kept as the baseline for the next
				// call.
				for (int i = 0; i < names.size(); i++) {
					knownStates.put(names.get(i), (int) rc.longValue() == _PCSC.SCARD_S_SUCCESS
							? new NativeLong(states[i].dwEventState.longValue() & ~_PCSC.SCARD_STATE_CHANGED)
							: states[i].dwCurrentState);
				}
				// A timeout returns false, success returns true, and any other code, including a
				// cancellation by dispose, becomes a CardException.
				if ((int) rc.longValue() == _PCSC.SCARD_E_TIMEOUT) {
					return false;
				}
				PCSCTools.check("SCardGetStatusChange", rc);
				return true;
			} catch (PCSCException e) {
				throw PCSCTools.createCardException(e);
			} finally {
				// Cleared on every exit, so a disposing thread stops cancelling.
				waiting = false;
			}
		}
	}
}
