package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.util.List;

/**
 * A BER-TLV data object of ISO/IEC 7816-4 (one or more tag bytes, definite length).
 */
public class Iso7816BerElement extends TlvElement {

	/**
	 * The first data object in <code>length</code> bytes of <code>data</code> at
	 * <code>offset</code>, or null if there is none.
	 *
	 * @throws IOException
	 *             for malformed data
	 */
	public static TlvElement parseElement(byte[] data, int offset, int length) throws IOException {
		List<TlvElement> elements = parseTemplate(data, offset, length).getElements();
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * The data objects in <code>length</code> bytes of <code>data</code> at <code>offset</code>.
	 *
	 * @throws IOException
	 *             for malformed data
	 */
	public static TlvTemplate parseTemplate(byte[] data, int offset, int length) throws IOException {
		return TlvTemplate.parse(data, offset, length);
	}

	public Iso7816BerElement(int identifier, byte[] value) {
		super(identifier, value);
	}

}
