/*
 * Packs a decimal PIN two digits per byte, high nibble first, into a block of (maxCharacters+1)/2
 * bytes and fills every unused nibble with 0xF. A pad argument of -1 selects 0x0F as the pad byte.
 */
package de.obvara.security.smartcard.common;

/**
 * PIN CODEC for the PIN format BCD
 * 
 * 
 */
public class PinCodecBcd extends CommonPinCodec {

	public PinCodecBcd(int padCharacter, int minCharacters, int maxCharacters) {
		super(padCharacter == -1 ? (byte) 0xf : (byte) padCharacter,
				minCharacters, maxCharacters, 0);
	}

	@Override
	public byte[] encode(char[] characters) {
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
		if (length < 0) {
			length = 0;
		}
		byte[] digits = new byte[length];
		for (int i = start; i <= end; i++) {
			digits[i - start] = (byte) characters[i];
		}
		byte[] result = new byte[getBlockSize()];
		// Input with more digits than twice the block size writes past the array and throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < digits.length; i++) {
			// Each char becomes a digit by subtracting '0', and even positions go to the high
			// nibble; "123" with maxCharacters 4 gives 0x12 0x3F.
			int digit = digits[i] - '0';
			if (i % 2 == 0) {
				digit <<= 4;
			}
			result[i / 2] |= digit;
		}
		// The remaining nibbles are set to 0xF whatever pad byte was configured.
		for (int i = digits.length; i < result.length * 2; i++) {
			if (i % 2 == 0) {
				result[i / 2] |= 0xf0;
			} else {
				result[i / 2] |= 0x0f;
			}
		}
		return result;
	}

	@Override
	public int getApduDataSize() {
		return 13;
	}

	@Override
	public int getBlockSize() {
		// Rounds up, so a maxCharacters of 7 or 8 both give 4 bytes.
		return (getMaxCharacters() + 1) / 2;
	}

	@Override
	public int getFormatFormat() {
		return 1;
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
		return 4;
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
		return IPinCodec.BCD;
	}
}
