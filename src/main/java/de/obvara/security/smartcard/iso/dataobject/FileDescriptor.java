/*
 * Decodes a file descriptor element with tag 0x82. Its first byte gives the file category and
 * structure. The optional following bytes give the record size and record count. Each structure
 * test first rules out directories, then masks the first byte. Missing optional bytes read as
 * zero.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class FileDescriptor extends TlvElementBasedObject {

	public static final int TAG = 0x82;

	public static final int FLAG_EF = 0x00;

	public static final int FLAG_DF = 0x38;

	public static final int FLAG_SHAREABLE = 0x40;

	public static final int FLAG_LINEAR_FIXED = 0x02;

	public static final int FLAG_LINEAR_FIXED_TLV = 0x03;

	public static final int FLAG_LINEAR_VARIABLE = 0x04;

	public static final int FLAG_LINEAR_VARIABLE_TLV = 0x05;

	public static final int FLAG_CYCLIC_FIXED = 0x06;

	public static final int FLAG_CYCLIC_FIXED_TLV = 0x07;

	public static final int FLAG_TRANSPARENT = 0x01;

	/**
	 * The two structure bits 0x06 choose between linear fixed, linear variable and cyclic; the low
	 * bit 0x01 then marks the TLV variant.
	 */
	private static final int TEST_TYPE = 0x06;

	private static final int TEST_TYPE_LINEARFIXED = 0x02;

	private static final int TEST_TYPE_LINEARVARIABLE = 0x04;

	private static final int TEST_TYPE_CYCLICFIXED = 0x06;

	private static final int TEST_TRANSPARENT = 0x07;

	public FileDescriptor(TlvElement element) {
		super(element);
	}

	public int getMaximumRecordSize() {
		// A value of three bytes holds a one-byte size at index 2; four or more bytes hold two
		// bytes at indices 2..3. For example, 41 21 00 20 gives 32.
		if (getElement().getLength() > 2) {
			if (getElement().getLength() == 3) {
				// short form
				return ByteArrayTools.toBigEndianIntUnsigned(getElement()
						.getValue(), 2, 1);
			}
			return ByteArrayTools
					.toBigEndianIntUnsigned(getElement().getValue(), 2, 2);
		}
		return 0;
	}

	public int getNumberOfRecords() {
		// Count follows the record size: a five-byte value holds one byte at index 4, and a longer
		// value holds two bytes at indices 4..5.
		if (getElement().getLength() > 4) {
			if (getElement().getLength() == 5) {
				// short form
				return ByteArrayTools.toBigEndianIntUnsigned(getElement()
						.getValue(), 4, 1);
			}
			return ByteArrayTools
					.toBigEndianIntUnsigned(getElement().getValue(), 4, 2);
		}
		return 0;
	}

	public boolean isCyclicFixed() {
		if (isDirectory()) {
			return false;
		}
		// Both 0x06 and its TLV variant 0x07 count as cyclic.
		return (getFirstByte() & TEST_TYPE) == TEST_TYPE_CYCLICFIXED;
	}

	public boolean isDirectory() {
		// All three bits of 0x38 must be set, so 0x38 is a directory but 0x08 is not.
		return (getFirstByte() & FLAG_DF) == FLAG_DF;
	}

	public boolean isLinearFixed() {
		if (isDirectory()) {
			return false;
		}
		return (getFirstByte() & TEST_TYPE) == TEST_TYPE_LINEARFIXED;
	}

	public boolean isLinearVariable() {
		if (isDirectory()) {
			return false;
		}
		return (getFirstByte() & TEST_TYPE) == TEST_TYPE_LINEARVARIABLE;
	}

	public boolean isShareable() {
		return (getFirstByte() & FLAG_SHAREABLE) == FLAG_SHAREABLE;
	}

	public boolean isTlv() {
		if (isDirectory()) {
			return false;
		}
		// True for 0x03, 0x05 and 0x07, where the structure bits are nonzero and bit 0 is set.
		return ((getFirstByte() & TEST_TYPE) != 0x00)
				&& ((getFirstByte() & FLAG_TRANSPARENT) != 0x00);
	}

	public boolean isTransparent() {
		if (isDirectory()) {
			return false;
		}
		// With the structure bits zero, the 0x07 test can only match bit 0, so 0x01 and 0x41 are
		// transparent.
		return ((getFirstByte() & TEST_TYPE) == 0x00)
				&& ((getFirstByte() & TEST_TRANSPARENT) != 0x00);
	}
}
