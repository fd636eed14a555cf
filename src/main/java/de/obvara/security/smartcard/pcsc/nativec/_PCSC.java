/*
 * Declares the PC/SC constants and binds the native PC/SC functions through JNA. Callers fetch the
 * binding with get(), which loads the library once and keeps it in a static field shared by all
 * threads. Each WinSCard method returns a PC/SC return code, which PCSCTools.check turns into a
 * PCSCException and PCSCTools.createCardException maps to card layer exceptions.
 * PCSCTools.getErrorName looks up a constant's name by its value, so these int constants also
 * serve as the table of error names.
 */
package de.obvara.security.smartcard.pcsc.nativec;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

/**
 * The PC/SC constants and the calls into the PC/SC library (pcsc-lite, reached through JNA).
 * <p>
 * The reader feature tags (PC/SC part 10) come first, so that a lookup of a constant name by
 * value finds them before the other constants with small values.
 */
public final class _PCSC {

	/**
	 * In a reader's answer to CM_IOCTL_GET_FEATURE_REQUEST, each of these tags comes with the
	 * control code to send for that feature.
	 */
	public static final int FEATURE_VERIFY_PIN_START = 0x01;

	public static final int FEATURE_VERIFY_PIN_FINISH = 0x02;

	public static final int FEATURE_MODIFY_PIN_START = 0x03;

	public static final int FEATURE_MODIFY_PIN_FINISH = 0x04;

	public static final int FEATURE_GET_KEY_PRESSED = 0x05;

	public static final int FEATURE_VERIFY_PIN_DIRECT = 0x06;

	public static final int FEATURE_MODIFY_PIN_DIRECT = 0x07;

	public static final int FEATURE_MCT_READER_DIRECT = 0x08;

	public static final int FEATURE_MCT_UNIVERSAL = 0x09;

	public static final int FEATURE_IFD_PIN_PROPERTIES = 0x0A;

	public static final int FEATURE_ABORT = 0x0B;

	public static final int FEATURE_SET_SPE_MESSAGE = 0x0C;

	public static final int FEATURE_VERIFY_PIN_DIRECT_APP_ID = 0x0D;

	public static final int FEATURE_MODIFY_PIN_DIRECT_APP_ID = 0x0E;

	public static final int FEATURE_WRITE_DISPLAY = 0x0F;

	public static final int FEATURE_GET_KEY = 0x10;

	public static final int FEATURE_IFD_DISPLAY_PROPERTIES = 0x11;

	public static final int FEATURE_GET_TLV_PROPERTIES = 0x12;

	public static final int FEATURE_CCID_ESC_COMMAND = 0x13;

	public static final int FEATURE_EXECUTE_PACE = 0x20;

	/**
	 * The control code that asks a reader for its feature list.
	 */
	public static final int CM_IOCTL_GET_FEATURE_REQUEST = SCARD_CTL_CODE(3400);

	public static final int SCARD_SCOPE_USER = 0;

	public static final int SCARD_SHARE_EXCLUSIVE = 1;

	public static final int SCARD_SHARE_SHARED = 2;

	/**
	 * Direct mode connects to the reader even when no card is present, e.g. for SCardControl
	 * calls.
	 */
	public static final int SCARD_SHARE_DIRECT = 3;

	public static final int SCARD_PROTOCOL_T0 = 1;

	public static final int SCARD_PROTOCOL_T1 = 2;

	/**
	 * Protocols are bit flags: ANY is 1 | 2 = 3, so either T=0 or T=1 may be chosen.
	 */
	public static final int SCARD_PROTOCOL_ANY = SCARD_PROTOCOL_T0 | SCARD_PROTOCOL_T1;

	public static final int SCARD_LEAVE_CARD = 0;

	public static final int SCARD_RESET_CARD = 1;

	public static final int SCARD_UNPOWER_CARD = 2;

	public static final int SCARD_EJECT_CARD = 3;

	/**
	 * State values are bit flags tested with &; UNAWARE is 0, which is also the initial
	 * dwCurrentState of SCARD_READERSTATE.
	 */
	public static final int SCARD_STATE_UNAWARE = 0x0000;

	public static final int SCARD_STATE_CHANGED = 0x0002;

	public static final int SCARD_STATE_EMPTY = 0x0010;

	public static final int SCARD_STATE_PRESENT = 0x0020;

	public static final int SCARD_STATE_MUTE = 0x0200;

	/**
	 * As a Java int this is -1; as the timeout of SCardGetStatusChange it means waiting without
	 * limit.
	 */
	public static final int SCARD_INFINITE = 0xFFFFFFFF;

	/**
	 * PCSCTools.getErrorName turns 0 into "0x0" without a name lookup, because several other
	 * constants here are 0 too.
	 */
	public static final int SCARD_S_SUCCESS = 0;

	/**
	 * These codes have the top bit set, so they are negative as Java ints; they must stay
	 * compile-time constants because PCSCTools.createCardException uses them as switch labels.
	 */
	public static final int SCARD_E_INVALID_HANDLE = 0x80100003;

	public static final int SCARD_E_INSUFFICIENT_BUFFER = 0x80100008;

	public static final int SCARD_E_TIMEOUT = 0x8010000A;

	public static final int SCARD_E_SHARING_VIOLATION = 0x8010000B;

	public static final int SCARD_E_NO_SMARTCARD = 0x8010000C;

	public static final int SCARD_E_READER_UNAVAILABLE = 0x80100017;

	public static final int SCARD_E_NO_SERVICE = 0x8010001D;

	/**
	 * pcsc-lite's code for an unsupported attribute or control code.
	 */
	public static final int SCARD_E_UNSUPPORTED_FEATURE = 0x8010001F;

	public static final int SCARD_E_NO_READERS_AVAILABLE = 0x8010002E;

	public static final int SCARD_W_UNRESPONSIVE_CARD = 0x80100066;

	public static final int SCARD_W_UNPOWERED_CARD = 0x80100067;

	public static final int SCARD_W_RESET_CARD = 0x80100068;

	public static final int SCARD_W_REMOVED_CARD = 0x80100069;

	/**
	 * The maximum length of an ATR.
	 */
	public static final int MAX_ATR_SIZE = 33;

	/**
	 * The reader name that reports readers coming and going in SCardGetStatusChange.
	 */
	public static final String PNP_NOTIFICATION = "\\\\?PnP?\\Notification";

	/**
	 * The control code for the reader function <code>code</code> (pcsc-lite numbering).
	 */
	public static int SCARD_CTL_CODE(int code) {
		// Example: SCARD_CTL_CODE(3400) = 0x42000000 + 0xD48 = 0x42000D48, the value of
		// CM_IOCTL_GET_FEATURE_REQUEST; the method reads no field, so that constant's initializer
		// may call it.
		return 0x42000000 + code;
	}

	/**
	 * SCARD_READERSTATE of SCardGetStatusChange.
	 */
	@Structure.FieldOrder({ "szReader", "pvUserData", "dwCurrentState", "dwEventState", "cbAtr", "rgbAtr" })
	public static class SCARD_READERSTATE extends Structure {

		// JNA lays the fields out in the FieldOrder order, which must match the C struct.
		public String szReader;

		public Pointer pvUserData;

		// dwCurrentState holds the state the caller knows, dwEventState the state the library
		// reports back; both are C longs like every DWORD in WinSCard.
		public NativeLong dwCurrentState = new NativeLong(0);

		public NativeLong dwEventState = new NativeLong(0);

		public NativeLong cbAtr = new NativeLong(0);

		// Inline array of MAX_ATR_SIZE bytes, of which only the first cbAtr hold the ATR.
		public byte[] rgbAtr = new byte[MAX_ATR_SIZE];
	}

	/**
	 * The functions of the PC/SC library. DWORD and LONG are C longs here.
	 */
	public interface WinSCard extends Library {

		/**
		 * JNA binds each method to the native function of the same name, so names and parameter
		 * order must match the C functions.
		 */
		NativeLong SCardBeginTransaction(NativeLong hCard);

		NativeLong SCardCancel(NativeLong hContext);

		NativeLong SCardConnect(NativeLong hContext, String szReader, NativeLong dwShareMode,
				NativeLong dwPreferredProtocols, NativeLongByReference phCard,
				NativeLongByReference pdwActiveProtocol);

		/**
		 * The length arguments tell the library how much of each array it may use, so they must
		 * not exceed the array lengths.
		 */
		NativeLong SCardControl(NativeLong hCard, NativeLong dwControlCode, byte[] pbSendBuffer,
				NativeLong cbSendLength, byte[] pbRecvBuffer, NativeLong cbRecvLength,
				NativeLongByReference lpBytesReturned);

		NativeLong SCardDisconnect(NativeLong hCard, NativeLong dwDisposition);

		NativeLong SCardEndTransaction(NativeLong hCard, NativeLong dwDisposition);

		NativeLong SCardEstablishContext(NativeLong dwScope, Pointer pvReserved1, Pointer pvReserved2,
				NativeLongByReference phContext);

		NativeLong SCardGetAttrib(NativeLong hCard, NativeLong dwAttrId, byte[] pbAttr,
				NativeLongByReference pcbAttrLen);

		NativeLong SCardGetStatusChange(NativeLong hContext, NativeLong dwTimeout,
				SCARD_READERSTATE[] rgReaderStates, NativeLong cReaders);

		NativeLong SCardListReaders(NativeLong hContext, String mszGroups, byte[] mszReaders,
				NativeLongByReference pcchReaders);

		NativeLong SCardReconnect(NativeLong hCard, NativeLong dwShareMode, NativeLong dwPreferredProtocols,
				NativeLong dwInitialization, NativeLongByReference pdwActiveProtocol);

		NativeLong SCardReleaseContext(NativeLong hContext);

		NativeLong SCardStatus(NativeLong hCard, byte[] szReaderName, NativeLongByReference pcchReaderLen,
				NativeLongByReference pdwState, NativeLongByReference pdwProtocol, byte[] pbAtr,
				NativeLongByReference pcbAtrLen);

		NativeLong SCardTransmit(NativeLong hCard, Pointer pioSendPci, byte[] pbSendBuffer,
				NativeLong cbSendLength, Pointer pioRecvPci, byte[] pbRecvBuffer,
				NativeLongByReference pcbRecvLength);
	}

	/**
	 * Written only inside get(), under the class lock.
	 */
	private static WinSCard library;

	/**
	 * The PC/SC library (libpcsclite), loaded on first use.
	 * 
	 * @throws UnsatisfiedLinkError
	 *             if there is no such library
	 */
	public static synchronized WinSCard get() {
		// If Native.load throws, the field stays null and the next call tries again.
		if (library == null) {
			library = Native.load("pcsclite", WinSCard.class);
		}
		return library;
	}

	private _PCSC() {
	}
}
