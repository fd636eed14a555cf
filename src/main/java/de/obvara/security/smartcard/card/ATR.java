/*
 * Parses an answer to reset once, finding the historical bytes by walking the interface-byte
 * chain, and hands out copies.
 */
package de.obvara.security.smartcard.card;

import de.obvara.tools.hex.HexTools;

import java.util.Arrays;

/**
 * The answer to reset of a card (ISO 7816-3).
 */
public class ATR {

	private final byte[] bytes;

	private final int historicalOffset;

	private final int historicalSize;

	public ATR(byte[] bytes) {
		this.bytes = bytes.clone();
		// T0 gives the interface byte presence (high nibble) and the number of historical bytes.
		int offset = 1;
		int size = 0;
		if (bytes.length > 1) {
			size = bytes[1] & 0x0f;
			int y = (bytes[1] & 0xf0) >> 4;
			offset = 2;
			// Each bit of Y's low three adds one of TA, TB, TC; bit 8 means a TD follows whose
			// high nibble is the next Y. For 3B 8F 80 01 the historical bytes start at offset 4.
			while (true) {
				offset += Integer.bitCount(y & 0x07);
				if ((y & 0x08) == 0 || offset >= bytes.length) {
					break;
				}
				y = (bytes[offset] & 0xf0) >> 4;
				offset++;
			}
		}
		// Clamping lets a truncated ATR give fewer historical bytes, down to zero, instead of
		// failing.
		this.historicalOffset = Math.min(offset, bytes.length);
		this.historicalSize = Math.max(0, Math.min(size, bytes.length - historicalOffset));
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	public byte[] getHistoricalBytes() {
		return Arrays.copyOfRange(bytes, historicalOffset, historicalOffset + historicalSize);
	}

	public int getHistoricalBytesSize() {
		return historicalSize;
	}

	@Override
	public String toString() {
		return HexTools.bytesToHexString(bytes);
	}
}
