package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;

import java.io.ByteArrayOutputStream;

/**
 * A SIMPLE-TLV data object of ISO/IEC 7816-4: a one byte tag and a length of one byte, or FF and
 * two bytes from 255 on.
 */
public class Iso7816SimpleElement extends TlvElement {

	public Iso7816SimpleElement(int identifier, byte[] value) {
		super(identifier, value);
	}

	@Override
	public byte[] getEncoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(getIdentifier());
		int length = getLength();
		if (length < 0xFF) {
			out.write(length);
		} else {
			out.write(0xFF);
			out.write(length >> 8);
			out.write(length);
		}
		out.writeBytes(getValue());
		return out.toByteArray();
	}

}
