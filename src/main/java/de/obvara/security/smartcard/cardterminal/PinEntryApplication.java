/*
 * Drives PIN verification and PIN change on a card terminal's pin pad through the PC/SC control
 * codes in the terminal's feature list. sendVerifyRequest and sendModifyRequest check support for
 * the codec and build a request structure through the terminal product, passing the two timeouts.
 * They use the indirect path when its control codes are present and lockDirect is off: a start
 * call, a polling loop that reads key presses, then a finish call. Otherwise they use one direct
 * control call. The polling loop raises PinPadEvents to registered listeners and updates a
 * progress monitor with a prompt and one dot per digit. The reply bytes become a ResponseAPDU that
 * is checked against the static status-word table.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.CardResponseHandler;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

/**
 * An implementation of the {@link IPinEntryApplication} service using Winscard
 * PC/SC extension primitives.
 * 
 */
public class PinEntryApplication extends CardTerminalApplicationAdapter
		implements IPinEntryApplication {

	/**
	 * Receives listeners through add/removeNotificationListener and fires the events from
	 * generateKeyEvents, with this instance as the event source.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * Static, so every instance shares it; both send methods check each reply against it.
	 */
	private static CardResponseHandler cardResponseHandler = new CardResponseHandler();

	static {
		// A wildcard entry with no exception class; the entries below give exception classes for
		// the 64xx and 6B80 status words.
		cardResponseHandler.addResponseMap("*", "*", "*", null, null);
		// 6400: timeout (timeout)
		cardResponseHandler.addResponseMap("*", "64", "0",
				CardAuthenticationTimeout.class, null);
		// 6401: cancel button (canceled)
		cardResponseHandler.addResponseMap("*", "64", "1",
				CardAuthenticationCanceledException.class, null);
		// 6402: PIN-mismatch (failed)
		cardResponseHandler.addResponseMap("*", "64", "2",
				CardAuthenticationFailedException.class, null);
		// 6403: exception during PIN handling (failed)
		cardResponseHandler.addResponseMap("*", "64", "3",
				CardAuthenticationFailedException.class, null);
		// 6B80: invalid param (details)
		cardResponseHandler.addResponseMap("*", "6b", "80",
				CardStatusCodeException.class, "invalid parameter in structure");
	}

	/**
	 * Passed unchanged, together with timeoutKeyPress, into the product's verify and modify
	 * structure builders; no unit is applied here.
	 */
	private int timeout;

	private int timeoutKeyPress;

	/**
	 * When true, both supports...Indirect methods return false, so every request takes the direct
	 * single-call path.
	 */
	private boolean lockDirect;

	public PinEntryApplication() {
		super();
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * A loop to handle pin entry events till completion.
	 * 
	 * @param progressMonitor
	 *            The {@link IProgressMonitor} used to indicate progress.
	 * @param messages
	 *            An optional list of {@link IMessage} containing strings to be
	 *            used as a prompt.
	 * @param maxEnterCount
	 *            The maximum number of Enter events to be expected during pin
	 *            handling.
	 * @throws CardException
	 */
	protected void generateKeyEvents(IProgressMonitor progressMonitor,
			IMessage[] messages, int maxEnterCount) throws CardException {
		int keyCount = 0;
		int enterCount = 0;
		// A zero control code means the terminal lacks the key-pressed feature, so nothing is
		// polled and no progress is reported.
		if (getFeatureList().getGetKeyPressed() == 0) {
			return;
		}
		byte[] result = getCardConnection().control(
				getFeatureList().getGetKeyPressed(), null, 0, 0, 1);
		// A zero-delta report shows the first prompt before any key arrives.
		reportProgress(progressMonitor, messages, enterCount, keyCount, 0);
		// An empty reply ends polling. So do the timeout, cancel and completed codes, reaching
		// maxEnterCount, and an interrupt.
		while (result.length > 0) {
			switch (result[0]) {
			case (byte) 0x2b:
				// key pressed: '+'
				keyCount = keyCount + 1;
				eventDispatcher.handleEvent(new PinPadEvent(this,
						PinPadEvent.KEY_PRESSED));
				reportProgress(progressMonitor, messages, enterCount, keyCount,
						1);
				break;
			case 0x08:
				// backspace pressed
				if (keyCount > 0) {
					keyCount = keyCount - 1;
				}
				eventDispatcher.handleEvent(new PinPadEvent(this,
						PinPadEvent.BACKSPACE_PRESSED));
				reportProgress(progressMonitor, messages, enterCount, keyCount,
						-1);
				break;
			// Progress is reported before the reset so the delta cancels the shown digits: with 4
			// digits entered, worked(-4) runs, and then keyCount becomes 0.
			case 0x0A:
				// clear key pressed
				reportProgress(progressMonitor, messages, enterCount, keyCount,
						-keyCount);
				keyCount = 0;
				eventDispatcher.handleEvent(new PinPadEvent(this,
						PinPadEvent.ALL_KEYS_CLEARED));
				break;
			case 0x0D:
				// enter pressed
				keyCount = 0;
				enterCount = enterCount + 1;
				eventDispatcher.handleEvent(new PinPadEvent(this,
						PinPadEvent.ENTER_PRESSED));
				reportProgress(progressMonitor, messages, enterCount, keyCount,
						1);
				// For example, a modify with confirm set stops after the third Enter and does not
				// wait for a completed code.
				if (enterCount >= maxEnterCount) {
					return;
				}
				break;
			case 0x0E:
				// timeout reached
				eventDispatcher.handleEvent(new PinPadEvent(this,
						PinPadEvent.FINISHED_BY_TIMEOUT));
				return;
			case 0x1B:
				// cancel pressed
				eventDispatcher.handleEvent(new PinPadEvent(this,
						PinPadEvent.CANCEL_PRESSED));
				return;
			case 0x40:
				// completed
				return;
			// Unlisted bytes change nothing; polling simply continues.
			default:
				break;
			}
			// Polls every 100 ms. On interrupt the flag is restored and polling stops, after which
			// the callers still make their finish call.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			result = getCardConnection().control(
					getFeatureList().getGetKeyPressed(), null, 0, 0, 1);
		}
	}

	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPinEntryApplication.class;
	}

	@Override
	public CommonCardTerminalProduct getCardTerminalProduct() {
		// The cast throws ClassCastException if the product is not a CommonCardTerminalProduct;
		// the structure builders and modify instructions come from that type.
		return (CommonCardTerminalProduct) super.getCardTerminalProduct();
	}

	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @return Returns the timeoutKeyPress.
	 */
	public int getTimeoutKeyPress() {
		return timeoutKeyPress;
	}

	public boolean isLockDirect() {
		return lockDirect;
	}

	protected byte[] modifyRequestDirect(PIN_MODIFY_STRUCTURE pinModifyDirect,
			IMessage[] messages) throws CardException {
		IMessage promptMessage;
		// A null or empty array falls back to a built "Enter PIN" message; only the first message
		// labels the activity, because the terminal runs the whole entry within one control call.
		if ((messages == null) || (messages.length == 0)) {
			promptMessage = MessageTools.createMessage(
					"PinEntryApp.activity.enterPin", "Enter PIN");
		} else {
			promptMessage = messages[0];
		}
		IProgressMonitor activityMonitor = Reporter.get()
				.reportActivityStart(promptMessage, 3);
		try {
			byte[] result = getCardConnection().control(
					getFeatureList().getModifyPinDirect(),
					pinModifyDirect.getBytes(), 0,
					pinModifyDirect.getByteCount(), 32);
			return result;
		} finally {
			activityMonitor.end();
		}
	}

	protected byte[] modifyRequestIndirect(
			PIN_MODIFY_STRUCTURE pinModifyIndirect, IMessage[] messages,
			boolean confirm) throws CardException {
		IMessage promptMessage;
		// Sets how many Enter presses end key polling. sendModifyRequest passes oldPinRequired as
		// confirm.
		int maxEnterCount = confirm ? 3 : 2;
		if ((messages == null) || (messages.length == 0)) {
			promptMessage = MessageTools.createMessage(
					"PinEntryApp.activity.enterPin", "Enter PIN");
		} else {
			promptMessage = messages[0];
		}
		// Keeps the low eight bits so the work total is never negative; 0xFF gives 255, not -1.
		int progressSize = pinModifyIndirect.getPINMaxExtraDigit() & 0xff;
		IProgressMonitor activityMonitor = Reporter.get()
				.reportActivityStart(promptMessage, 3);
		// reportProgress advances or rewinds this total with one unit per key event.
		activityMonitor.begin("", progressSize);
		try {
			// The reply to the start call is discarded. The start must come before polling and the
			// finish call, and the finish reply is the card's answer.
			getCardConnection().control(getFeatureList().getModifyPinStart(),
					pinModifyIndirect.getBytes(), 0,
					pinModifyIndirect.getByteCount(), 32);
			// wait for key events
			generateKeyEvents(activityMonitor, messages, maxEnterCount);
			byte[] result = getCardConnection().control(
					getFeatureList().getModifyPinFinish(), null, 0, 0, 32);
			return result;
		} finally {
			activityMonitor.end();
		}
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Modify the display of the activity monitor.
	 * 
	 * @param progressMonitor
	 *            The monitor to update
	 * @param messages
	 *            The list of messages. If set, one is selected based on
	 *            progress.
	 * @param enterCount
	 *            The current enter count
	 * @param keyCount
	 *            The current key count
	 * @param progress
	 *            The work delta
	 */
	protected void reportProgress(IProgressMonitor progressMonitor,
			IMessage[] messages, int enterCount, int keyCount, float progress) {
		// Clamps the prompt index so extra Enter presses reuse the last message: with one message
		// and enterCount 2, index 0 is shown. An empty array gives -1 here, but the ternary below
		// then takes the default text.
		if (messages != null) {
			if (enterCount >= messages.length) {
				enterCount = messages.length - 1;
			}
		}
		// The subtask text is the prompt, a blank line and one filled circle per digit. For
		// example, keyCount 3 gives "Enter PIN\n\n●●●".
		StringBuilder h = new StringBuilder();
		h.append(messages == null || messages.length == 0 ? "Enter PIN"
				: messages[enterCount]);
		h.append("\n\n");
		for (int i = 0; i < keyCount; i++) {
			h.append('\u25cf');
		}
		progressMonitor.subTask(h.toString());
		// The delta may be negative, as for backspace and clear.
		progressMonitor.worked(progress);

	}

	@Override
	public ResponseAPDU sendModifyRequest(RequestAPDU requestApdu,
			IPinCodec codec, boolean oldPinRequired, IMessage[] messages)
			throws CardApplicationException {
		if (!supportsPinModify(codec)) {
			throw new CardApplicationException(codec.toString()
					+ " not supported");
		}
		// Only null is replaced by the product's modify instructions; an empty array is kept, and
		// the modify helpers then use the default prompt.
		if (messages == null) {
			messages = getCardTerminalProduct().getModifyInstructions(
					getCardTerminal());
		}
		PIN_MODIFY_STRUCTURE requestStructure = getCardTerminalProduct()
				.createPINModifyStructure(requestApdu, codec, oldPinRequired,
						getTimeout(), getTimeoutKeyPress());
		try {
			byte[] result;
			// The indirect path wins whenever it is supported. The supportsPinModify check above
			// guarantees that at least one of the two paths is available.
			if (supportsPinModifyIndirect(codec)) {
				result = modifyRequestIndirect(requestStructure, messages,
						oldPinRequired);
			} else {
				result = modifyRequestDirect(requestStructure, messages);
			}
			ResponseAPDU response = new ResponseAPDU(result);
			// checkResponse applies the status-word table. Any CardException raised in this block
			// is rewrapped by CardApplicationException.create.
			cardResponseHandler.checkResponse(requestApdu, response);
			return response;
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public ResponseAPDU sendVerifyRequest(RequestAPDU requestApdu,
			IPinCodec codec, IMessage message) throws CardApplicationException {
		// Unlike modify, the single message is passed on as given, with no product default.
		if (!supportsPinVerify(codec)) {
			throw new CardApplicationException(codec.toString()
					+ " not supported");
		}
		PIN_VERIFY_STRUCTURE requestStructure = getCardTerminalProduct()
				.createPINVerifyStructure(requestApdu, codec, getTimeout(),
						getTimeoutKeyPress());
		try {
			byte[] result;
			if (supportsPinVerifyIndirect(codec)) {
				result = verifyPinIndirect(requestStructure, message);
			} else {
				result = verifyPinDirect(requestStructure, message);
			}
			ResponseAPDU response = new ResponseAPDU(result);
			cardResponseHandler.checkResponse(requestApdu, response);
			return response;
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	public void setLockDirect(boolean lockDirect) {
		this.lockDirect = lockDirect;
	}

	/**
	 * @param timeout
	 *            The timeout to set.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @param timeoutKeyPress
	 *            The timeoutKeyPress to set.
	 */
	public void setTimeoutKeyPress(int timeoutKeyPress) {
		this.timeoutKeyPress = timeoutKeyPress;
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		// True if either the direct or the indirect path is available for this codec.
		return supportsPinModifyDirect(codec) || supportsPinModifyIndirect(codec);
	}

	@Override
	public boolean supportsPinModifyDirect(IPinCodec codec) {
		// Needs a nonzero direct control code. Only then is the product asked about the codec.
		boolean flag = getFeatureList().getModifyPinDirect() != 0;
		if (flag) {
			return getCardTerminalProduct().supportsPinModify(codec);
		}
		return false;

	}

	@Override
	public boolean supportsPinModifyIndirect(IPinCodec codec) {
		if (isLockDirect()) {
			return false;
		}
		// The indirect path needs the start, finish and key-pressed codes to be nonzero, because
		// generateKeyEvents polls the last one; the product then decides per codec.
		boolean flag = (getFeatureList().getModifyPinStart() != 0)
				&& (getFeatureList().getModifyPinFinish() != 0)
				&& (getFeatureList().getGetKeyPressed() != 0);
		if (flag) {
			return getCardTerminalProduct().supportsPinModify(codec);
		}
		return false;
	}

	@Override
	public boolean supportsPinVerify(IPinCodec codec) {
		return supportsPinVerifyDirect(codec)
				|| supportsPinVerifyIndirect(codec);
	}

	@Override
	public boolean supportsPinVerifyDirect(IPinCodec codec) {
		// Same shape as the modify check, using the verify-direct control code and the product's
		// verify support.
		boolean flag = getFeatureList().getVerifyPinDirect() != 0;
		if (flag) {
			return getCardTerminalProduct().supportsPinVerify(codec);
		}
		return false;

	}

	@Override
	public boolean supportsPinVerifyIndirect(IPinCodec codec) {
		if (isLockDirect()) {
			return false;
		}
		// Same as the modify variant, using the verify start and finish codes.
		boolean flag = (getFeatureList().getVerifyPinStart() != 0)
				&& (getFeatureList().getVerifyPinFinish() != 0)
				&& (getFeatureList().getGetKeyPressed() != 0);
		if (flag) {
			return getCardTerminalProduct().supportsPinVerify(codec);
		}
		return false;
	}

	protected byte[] verifyPinDirect(PIN_VERIFY_STRUCTURE pinVerifyDirect,
			IMessage message) throws CardException {
		IProgressMonitor progressMonitor = Reporter.get()
				.reportActivityStart(message, 3);
		try {
			byte[] verifyPinDirect = getCardConnection().control(
					getFeatureList().getVerifyPinDirect(),
					pinVerifyDirect.getBytes(), 0,
					pinVerifyDirect.getByteCount(), 32);
			return verifyPinDirect;
		} finally {
			progressMonitor.end();
		}
	}

	protected byte[] verifyPinIndirect(
			PIN_VERIFY_STRUCTURE pinVerifyIndirect, IMessage message)
			throws CardException {

		int progressSize = pinVerifyIndirect.getPINMaxExtraDigit() & 0xff;
		IProgressMonitor progressMonitor = Reporter.get()
				.reportActivityStart(message, 3);
		progressMonitor.begin("", progressSize);
		try {
			getCardConnection().control(getFeatureList().getVerifyPinStart(),
					pinVerifyIndirect.getBytes(), 0,
					pinVerifyIndirect.getByteCount(), 32);
			// wait for key events
			generateKeyEvents(progressMonitor, new IMessage[] { message }, 1);
			byte[] result = getCardConnection().control(
					getFeatureList().getVerifyPinFinish(), null, 0, 0, 32);
			return result;
		} finally {
			progressMonitor.end();
		}
	}
}
