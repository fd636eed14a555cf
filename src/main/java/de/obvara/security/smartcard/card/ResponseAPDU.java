package de.obvara.security.smartcard.card;

import de.obvara.tools.hex.HexTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A response APDU (ISO 7816-4): the response data followed by the status word SW1 SW2.
 */
public class ResponseAPDU {

	private final byte[] bytes;

	/**
	 * @throws IllegalArgumentException
	 *             if there are less than 2 bytes (no status word)
	 */
	public ResponseAPDU(byte[] bytes) {
		this(bytes, 0, bytes.length);
	}

	public ResponseAPDU(byte[] bytes, int offset, int length) {
		if (length < 2) {
			throw new IllegalArgumentException("response APDU without status word");
		}
		this.bytes = Arrays.copyOfRange(bytes, offset, offset + length);
	}

	/**
	 * The response data and the status word.
	 */
	public byte[] getBytes() {
		return bytes.clone();
	}

	/**
	 * The response data without the status word.
	 */
	public byte[] getData() {
		return Arrays.copyOf(bytes, bytes.length - 2);
	}

	/**
	 * The response data as stream.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(bytes, 0, bytes.length - 2);
	}

	/**
	 * The status word, e.g. 0x9000.
	 */
	public int getSw() {
		return (getSw1() << 8) | getSw2();
	}

	public int getSw1() {
		return bytes[bytes.length - 2] & 0xff;
	}

	public int getSw2() {
		return bytes[bytes.length - 1] & 0xff;
	}

	/**
	 * The status word in hex, e.g. "9000".
	 */
	public String getSwString() {
		return HexTools.bytesToHexString(Arrays.copyOfRange(bytes, bytes.length - 2, bytes.length));
	}

	public boolean hasData() {
		return bytes.length > 2;
	}

	/**
	 * true for status word 90 00.
	 */
	public boolean isOk() {
		return getSw() == 0x9000;
	}

	@Override
	public String toString() {
		return HexTools.bytesToHexString(bytes);
	}
}
