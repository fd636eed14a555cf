package de.obvara.tools.tlv.common;

import de.obvara.tools.hex.HexTools;

import java.io.ByteArrayOutputStream;

/**
 * A BER-TLV data object (ISO/IEC 7816-4): a tag, the length of the value and
 * the value.
 * <p>
 * The identifier is the tag with all its bytes as a big-endian number, e.g.
 * 0x5F50 for the two byte tag 5F 50.
 */
public class TlvElement {

	private final int identifier;

	private final byte[] value;

	public TlvElement(int identifier, byte[] value) {
		this.identifier = identifier;
		this.value = value == null ? new byte[0] : value;
	}

	/**
	 * The BER encoding: the tag bytes, the length in short form (below 128)
	 * or long form (81 xx, 82 xx xx, ...) and the value.
	 */
	public byte[] getEncoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int shift = 24;
		while (shift > 0 && (identifier >>> shift) == 0) {
			shift -= 8;
		}
		for (; shift >= 0; shift -= 8) {
			out.write(identifier >>> shift);
		}
		int length = value.length;
		if (length < 0x80) {
			out.write(length);
		} else {
			int count = length <= 0xFF ? 1 : length <= 0xFFFF ? 2 : length <= 0xFFFFFF ? 3 : 4;
			out.write(0x80 | count);
			for (int i = count - 1; i >= 0; i--) {
				out.write(length >>> (8 * i));
			}
		}
		out.write(value, 0, length);
		return out.toByteArray();
	}

	/**
	 * The tag.
	 */
	public int getIdentifier() {
		return identifier;
	}

	/**
	 * The number of value bytes.
	 */
	public int getLength() {
		return value.length;
	}

	/**
	 * The value bytes (not a copy).
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * The value byte at <code>index</code>, unsigned (0..255).
	 */
	public int getValueAt(int index) {
		return value[index] & 0xFF;
	}

	/**
	 * The tag and the value in hex, e.g. "4F: E828BD080F".
	 */
	@Override
	public String toString() {
		return Integer.toHexString(identifier).toUpperCase() + ": " + HexTools.bytesToHexString(value);
	}

}
