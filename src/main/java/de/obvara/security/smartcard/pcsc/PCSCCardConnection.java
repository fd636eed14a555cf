/*
 * Wraps one PC/SC card handle and sends APDUs, reader control codes and attribute queries over it
 * through the JNA binding _PCSC. The static connect opens the handle and checks that the card is
 * still the terminal's current one. Every later native call first checks the valid flag, which
 * close clears once, so calls after close fail with CardUnavailable. The synchronized methods
 * serialize use of the handle within this object, and native errors become CardExceptions via
 * PCSCTools. beginTransaction runs on the executor because SCardBeginTransaction can block;
 * transactionActive tracks the transaction until endTransaction, reconnect or close.
 */
package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Arrays;
import java.util.concurrent.Future;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;

/**
 * A PC/SC card handle (SCardConnect).
 */
public class PCSCCardConnection implements ICardConnection {

	private static final ILogger Log = LogTools.getLogger(PCSCCardConnection.class);

	/**
	 * The largest response: 65536 data bytes and the status word.
	 */
	private static final int MAX_RESPONSE = 65538;

	/**
	 * The largest attribute value (pcsc-lite MAX_BUFFER_SIZE).
	 */
	private static final int MAX_ATTRIBUTE = 264;

	/**
	 * Connect to the reader of <code>cardTerminal</code>; fails if <code>card</code> is no longer
	 * the card in the reader.
	 */
	protected static PCSCCardConnection connect(PCSCCardTerminal cardTerminal, PCSCCard card, int shareMode,
			int protocolMask) throws CardException {
		// handle receives the new card handle, and protocol receives the protocol negotiated from
		// protocolMask.
		NativeLongByReference handle = new NativeLongByReference();
		NativeLongByReference protocol = new NativeLongByReference(new NativeLong(0));
		try {
			PCSCTools.check("SCardConnect", _PCSC.get().SCardConnect(cardTerminal.getContext(), cardTerminal.getName(),
					new NativeLong(shareMode), new NativeLong(protocolMask), handle, protocol));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
		// The check runs after connecting: getCard queries the reader again and returns a new
		// object if the event count or ATR changed, so a different object means the card was
		// swapped since this PCSCCard was made. The fresh handle is then released, leaving the
		// card as is. A null card skips the check.
		if (card != null && cardTerminal.getCard() != card) {
			_PCSC.get().SCardDisconnect(handle.getValue(), new NativeLong(_PCSC.SCARD_LEAVE_CARD));
			throw new CardUnavailable("the card in " + cardTerminal.getName() + " was exchanged");
		}
		return new PCSCCardConnection(cardTerminal, card, handle.getValue(), shareMode, protocolMask,
				protocol.getValue().intValue());
	}

	private final PCSCCardTerminal cardTerminal;

	private final PCSCCard card;

	private final NativeLong handle;

	private final int shareMode;

	private final int protocolMask;

	/**
	 * Not final, because reconnect replaces it with the newly negotiated protocol.
	 */
	private int protocol;

	/**
	 * Volatile so isValid and the unsynchronized checkValid calls in beginTransaction see a close
	 * from another thread.
	 */
	private volatile boolean valid = true;

	private volatile boolean transactionActive;

	private final AttributeMap attributes = new AttributeMap();

	protected PCSCCardConnection(PCSCCardTerminal cardTerminal, PCSCCard card, NativeLong handle, int shareMode,
			int protocolMask, int protocol) {
		super();
		this.cardTerminal = cardTerminal;
		this.card = card;
		this.handle = handle;
		this.shareMode = shareMode;
		this.protocolMask = protocolMask;
		this.protocol = protocol;
	}

	@Override
	public Future<Void> beginTransaction(ITaskCallback<Void> callback) {
		AbstractFutureTask<Void> task = new AbstractFutureTask<Void>() {

			@Override
			protected Void compute() throws Exception {
				// Checked when the task runs on the executor thread, not when beginTransaction is
				// called.
				checkValid();
				// blocks while another party has a transaction
				try {
					PCSCTools.check("SCardBeginTransaction", _PCSC.get().SCardBeginTransaction(handle));
				} catch (PCSCException e) {
					throw PCSCTools.createCardException(e);
				}
				// Set only after the native call succeeds; a failure leaves the flag false and
				// completes the Future with the CardException.
				transactionActive = true;
				return null;
			}
		};
		if (callback != null) {
			task.addTaskCallback(callback);
		}
		Executor.get().execute(task);
		return task;
	}

	private void checkValid() throws CardException {
		if (!valid) {
			throw new CardUnavailable("connection to " + cardTerminal.getName() + " is closed");
		}
	}

	@Override
	public synchronized void close(int disposition) throws CardException {
		// A second close returns quietly. Both flags are cleared before the disconnect, so a
		// failing SCardDisconnect still leaves the connection closed.
		if (!valid) {
			return;
		}
		valid = false;
		transactionActive = false;
		try {
			PCSCTools.check("SCardDisconnect", _PCSC.get().SCardDisconnect(handle, new NativeLong(disposition)));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
	}

	@Override
	public synchronized byte[] control(int controlCode, byte[] sendData, int offset, int length, int receiveLength)
			throws CardException {
		checkValid();
		// Only sendData[offset, offset + length) is sent; copyOfRange throws for a bad offset and
		// pads with zeros past the array's end.
		byte[] send = sendData == null ? null : Arrays.copyOfRange(sendData, offset, offset + length);
		byte[] receive = new byte[receiveLength];
		NativeLongByReference returned = new NativeLongByReference(new NativeLong(0));
		try {
			// The mask passes a negative int code as its unsigned 32-bit value, e.g. 0x80000000
			// becomes 2147483648 and is not sign-extended into the native long.
			PCSCTools.check("SCardControl",
					_PCSC.get().SCardControl(handle, new NativeLong(controlCode & 0xFFFFFFFFL), send,
							new NativeLong(send == null ? 0 : send.length), receive, new NativeLong(receiveLength),
							returned));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
		// receiveLength only sizes the buffer; the result is cut to the byte count the reader
		// reported.
		return Arrays.copyOf(receive, returned.getValue().intValue());
	}

	@Override
	public byte[] controlMapped(int controlCode, byte[] sendData, int offset, int length, int type)
			throws CardException {
		// The code is mapped with SCARD_CTL_CODE, and type is passed on as the receive buffer
		// length.
		return control(_PCSC.SCARD_CTL_CODE(controlCode), sendData, offset, length, type);
	}

	@Override
	public synchronized void endTransaction() throws CardException {
		checkValid();
		// The flag is cleared before the native call, so it reads false even when
		// SCardEndTransaction fails; the card is left as is.
		transactionActive = false;
		try {
			PCSCTools.check("SCardEndTransaction",
					_PCSC.get().SCardEndTransaction(handle, new NativeLong(_PCSC.SCARD_LEAVE_CARD)));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
	}

	@Override
	public synchronized byte[] getAttrib(int attribute) throws CardException {
		checkValid();
		// length goes in as the buffer size and comes back as the attribute's length, and the
		// result is cut to it.
		byte[] buffer = new byte[MAX_ATTRIBUTE];
		NativeLongByReference length = new NativeLongByReference(new NativeLong(buffer.length));
		try {
			// Masked like the control code, so an attribute id with the top bit set stays
			// unsigned.
			PCSCTools.check("SCardGetAttrib",
					_PCSC.get().SCardGetAttrib(handle, new NativeLong(attribute & 0xFFFFFFFFL), buffer, length));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
		return Arrays.copyOf(buffer, length.getValue().intValue());
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public ICard getCard() {
		return card;
	}

	@Override
	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	@Override
	public int getProtocol() {
		return protocol;
	}

	@Override
	public synchronized int getStatus() throws CardException {
		checkValid();
		// The call needs buffers for the reader name, protocol and ATR, but only the state word is
		// returned.
		byte[] reader = new byte[1024];
		NativeLongByReference readerLength = new NativeLongByReference(new NativeLong(reader.length));
		NativeLongByReference state = new NativeLongByReference(new NativeLong(0));
		NativeLongByReference active = new NativeLongByReference(new NativeLong(0));
		byte[] atr = new byte[_PCSC.MAX_ATR_SIZE];
		NativeLongByReference atrLength = new NativeLongByReference(new NativeLong(atr.length));
		try {
			PCSCTools.check("SCardStatus",
					_PCSC.get().SCardStatus(handle, reader, readerLength, state, active, atr, atrLength));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
		return state.getValue().intValue();
	}

	@Override
	public boolean isTransactionActive() {
		return transactionActive;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public synchronized void reconnect(int initialDisposition) throws CardException {
		// Keeps the share mode and protocol mask from connect. On success any transaction counts
		// as ended and protocol takes the new value; on failure both stay unchanged.
		checkValid();
		NativeLongByReference active = new NativeLongByReference(new NativeLong(0));
		try {
			PCSCTools.check("SCardReconnect", _PCSC.get().SCardReconnect(handle, new NativeLong(shareMode),
					new NativeLong(protocolMask), new NativeLong(initialDisposition), active));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
		transactionActive = false;
		protocol = active.getValue().intValue();
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return cardTerminal.getName() + " (protocol " + protocol + ")";
	}

	@Override
	public synchronized ResponseAPDU transmit(RequestAPDU request) throws CardException {
		checkValid();
		byte[] send = request.getBytes();
		// SCARD_IO_REQUEST: protocol and the size of the structure
		Memory pci = new Memory(2L * NativeLong.SIZE);
		// Two native longs: with 8-byte native longs the block is 16 bytes, the protocol at offset
		// 0 and the value 16 at offset 8.
		pci.setNativeLong(0, new NativeLong(protocol));
		pci.setNativeLong(NativeLong.SIZE, new NativeLong(2L * NativeLong.SIZE));
		// length goes in as the buffer size and comes back as the byte count received, which
		// bounds the ResponseAPDU.
		byte[] receive = new byte[MAX_RESPONSE];
		NativeLongByReference length = new NativeLongByReference(new NativeLong(receive.length));
		// Request and response are traced around the call, so a failing transmit logs only the
		// request.
		Log.trace("{} >> {}", cardTerminal.getName(), request);
		try {
			// The receive PCI is null, so no protocol information comes back.
			PCSCTools.check("SCardTransmit", _PCSC.get().SCardTransmit(handle, pci, send, new NativeLong(send.length),
					null, receive, length));
		} catch (PCSCException e) {
			throw PCSCTools.createCardException(e);
		}
		ResponseAPDU response = new ResponseAPDU(receive, 0, length.getValue().intValue());
		Log.trace("{} << {}", cardTerminal.getName(), response);
		return response;
	}
}
