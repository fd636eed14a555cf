package de.obvara.tools.tlv.common;

/**
 * A data object read from a TLV element, the base of the typed data objects.
 */
public class TlvElementBasedObject {

	private final TlvElement element;

	public TlvElementBasedObject(TlvElement element) {
		this.element = element;
	}

	/**
	 * The value byte at <code>index</code>.
	 */
	public byte getByteAt(int index) {
		return element.getValue()[index];
	}

	/**
	 * The value bytes.
	 */
	public byte[] getBytes() {
		return element.getValue();
	}

	public TlvElement getElement() {
		return element;
	}

	/**
	 * The first value byte.
	 */
	public byte getFirstByte() {
		return getByteAt(0);
	}

	/**
	 * The number of value bytes.
	 */
	public int getLength() {
		return element.getLength();
	}

	@Override
	public String toString() {
		return element.toString();
	}

}
