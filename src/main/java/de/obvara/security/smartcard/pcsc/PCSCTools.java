package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.reflect.ClassTools;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.jna.NativeLong;

/**
 * Helpers for the PC/SC calls and their results.
 */
public class PCSCTools {

	/**
	 * Throw a {@link PCSCException} if <code>rc</code> is not SCARD_S_SUCCESS.
	 */
	public static void check(String function, NativeLong rc) throws PCSCException {
		int code = (int) rc.longValue();
		if (code != _PCSC.SCARD_S_SUCCESS) {
			throw new PCSCException(function, code);
		}
	}

	/**
	 * The card layer exception for a failed PC/SC call: {@link CardReset} for a card reset by
	 * another party, {@link CardUnavailable} for a card or reader that is gone, else
	 * {@link CardException}. The PC/SC exception is the cause.
	 */
	public static CardException createCardException(PCSCException e) {
		switch (e.getErrorCode()) {
		case _PCSC.SCARD_W_RESET_CARD:
			return new CardReset(e.getMessage(), e);
		case _PCSC.SCARD_W_REMOVED_CARD:
		case _PCSC.SCARD_W_UNPOWERED_CARD:
		case _PCSC.SCARD_W_UNRESPONSIVE_CARD:
		case _PCSC.SCARD_E_NO_SMARTCARD:
		case _PCSC.SCARD_E_READER_UNAVAILABLE:
		case _PCSC.SCARD_E_INVALID_HANDLE:
			return new CardUnavailable(e.getMessage(), e);
		default:
			return new CardException(e.getMessage(), e);
		}
	}

	/**
	 * The name of a PC/SC error code, e.g. "SCARD_W_REMOVED_CARD", or its hex value.
	 */
	public static String getErrorName(int errorCode) {
		String name = errorCode == 0 ? null : ClassTools.getConstantName(_PCSC.class, errorCode);
		return name != null ? name : "0x" + Integer.toHexString(errorCode);
	}

	/**
	 * The strings of a PC/SC multi-string (each ended by a zero byte, the list ended by an empty
	 * string).
	 */
	public static List<String> toStrings(byte[] bytes, int length) {
		List<String> result = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < length; i++) {
			if (bytes[i] == 0) {
				if (i == start) {
					break;
				}
				result.add(new String(bytes, start, i - start, StandardCharsets.UTF_8));
				start = i + 1;
			}
		}
		return result;
	}

	/**
	 * A string attribute value: the bytes up to the first zero byte.
	 */
	public static String toString(byte[] bytes) {
		int length = 0;
		while (length < bytes.length && bytes[length] != 0) {
			length++;
		}
		return new String(bytes, 0, length, StandardCharsets.UTF_8);
	}

	private PCSCTools() {
	}
}
