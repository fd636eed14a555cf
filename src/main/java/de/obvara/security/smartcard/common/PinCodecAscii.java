/*
 * Encodes a PIN as single-byte characters after stripping surrounding whitespace, padding with the
 * pad byte up to the minimum length. The block size is 0, so the result has no fixed size.
 */
package de.obvara.security.smartcard.common;

public class PinCodecAscii extends CommonPinCodec {

	private static final int BLOCK_SIZE = 0;

	public PinCodecAscii(int padCharacter, int minCharacters, int maxCharacters) {
		super((byte) padCharacter, minCharacters, maxCharacters, BLOCK_SIZE);
	}

	@Override
	public byte[] encode(char[] characters) {
		// start and end begin past opposite ends, so an empty or all-whitespace input gives a
		// length of zero or less, which the minimum check then raises.
		int start = characters.length;
		int end = -1;

		for (int i = 0; i < characters.length; i++) {
			if (!Character.isWhitespace(characters[i])) {
				start = i;
				break;
			}
		}
		for (int i = characters.length - 1; i >= 0; i--) {
			if (!Character.isWhitespace(characters[i])) {
				end = i;
				break;
			}
		}
		int length = end - start + 1;
		if (length < getMinCharacters()) {
			length = getMinCharacters();
		}
		if (length < getBlockSize()) {
			length = getBlockSize();
		}
		byte[] result = new byte[length];
		int i;
		for (i = start; i <= end; i++) {
			// The cast keeps only the low 8 bits of each char.
			result[i - start] = (byte) characters[i];
		}
		// Fills the tail with the pad byte; for " 12 " with a minimum of 4, the trimmed "12"
		// becomes '1','2',pad,pad.
		for (; i - start < result.length; i++) {
			result[i - start] = getPadCharacter();
		}
		return result;
	}

	@Override
	public int getApduDataSize() {
		// Stays 4 unless setBlockSize sets a non-zero size; for example, 8 gives 13.
		if (getBlockSize() == 0) {
			return 4;
		} else {
			return 5 + getBlockSize();
		}
	}

	@Override
	public int getFormatFormat() {
		return 2;
	}

	@Override
	public int getFormatJustification() {
		return 0;
	}

	@Override
	public int getFormatPosition() {
		return 0;
	}

	@Override
	public int getFormatUnit() {
		return 1;
	}

	@Override
	public int getPinBlockPinLengthSize() {
		return 0;
	}

	@Override
	public int getPinLengthPosition() {
		return 0;
	}

	@Override
	public int getPinLengthUnit() {
		return 0;
	}

	@Override
	public String getType() {
		return IPinCodec.ASCII;
	}

}
