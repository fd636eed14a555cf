package de.obvara.tools.tlv.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sequence of TLV data objects, e.g. the content of a constructed data
 * object or of a file.
 */
public class TlvTemplate {

	/**
	 * Parse the BER-TLV data objects in <code>length</code> bytes of
	 * <code>data</code> at <code>offset</code>. The bytes 00 and FF before a
	 * tag are padding and skipped.
	 *
	 * @throws IOException
	 *             for truncated data or an indefinite length
	 */
	public static TlvTemplate parse(byte[] data, int offset, int length) throws IOException {
		TlvTemplate result = new TlvTemplate();
		int position = offset;
		int end = offset + length;
		while (position < end) {
			int b = data[position] & 0xFF;
			if (b == 0x00 || b == 0xFF) {
				position++;
				continue;
			}
			// tag: a low tag number of 1F continues while bit 8 is set
			int identifier = b;
			position++;
			if ((b & 0x1F) == 0x1F) {
				do {
					check(position, end);
					b = data[position++] & 0xFF;
					identifier = (identifier << 8) | b;
				} while ((b & 0x80) != 0);
			}
			// length
			check(position, end);
			int valueLength = data[position++] & 0xFF;
			if (valueLength == 0x80 || valueLength > 0x84) {
				throw new IOException("unsupported length byte " + Integer.toHexString(valueLength));
			}
			if (valueLength > 0x80) {
				int count = valueLength & 0x7F;
				valueLength = 0;
				for (int i = 0; i < count; i++) {
					check(position, end);
					valueLength = (valueLength << 8) | (data[position++] & 0xFF);
				}
			}
			if (valueLength < 0 || valueLength > end - position) {
				throw new IOException("value of tag " + Integer.toHexString(identifier) + " truncated");
			}
			byte[] value = new byte[valueLength];
			System.arraycopy(data, position, value, 0, valueLength);
			position += valueLength;
			result.addElement(new TlvElement(identifier, value));
		}
		return result;
	}

	private static void check(int position, int end) throws IOException {
		if (position >= end) {
			throw new IOException("TLV data truncated");
		}
	}

	private final List<TlvElement> elements = new ArrayList<>();

	public TlvTemplate() {
		super();
	}

	public void addElement(TlvElement element) {
		elements.add(element);
	}

	/**
	 * The encodings of all elements, one after the other.
	 */
	public byte[] getEncoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (TlvElement element : elements) {
			byte[] encoded = element.getEncoded();
			out.write(encoded, 0, encoded.length);
		}
		return out.toByteArray();
	}

	public List<TlvElement> getElements() {
		return Collections.unmodifiableList(elements);
	}

	/**
	 * The first element with tag <code>identifier</code>, or
	 * <code>null</code>.
	 */
	TlvElement getElementTagged(int identifier) {
		for (TlvElement element : elements) {
			if (element.getIdentifier() == identifier) {
				return element;
			}
		}
		return null;
	}

}
