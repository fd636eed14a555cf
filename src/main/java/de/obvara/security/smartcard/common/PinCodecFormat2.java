/*
 * Builds a fixed 8-byte block: a control byte 0x20 combined with the PIN length, then the digits
 * packed two per byte, with every unused nibble set to 0xF. A pad argument of -1 selects 0x0F,
 * although neither encode nor getTemplate reads the pad byte.
 */
package de.obvara.security.smartcard.common;

import java.util.Arrays;

/**
 * PIN CODEC for the PIN format ISO2
 * 
 * 
 */
public class PinCodecFormat2 extends CommonPinCodec {

	private static final int BLOCK_SIZE = 8;

	public PinCodecFormat2(int padCharacter, int minCharacters, int maxCharacters) {
		super(padCharacter == -1 ? (byte) 0xf : (byte) padCharacter,
				minCharacters, maxCharacters, BLOCK_SIZE);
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
		// Uses the constant rather than getBlockSize, so setBlockSize does not change the encoded
		// size.
		byte[] result = new byte[BLOCK_SIZE];
		// The length goes into the low nibble, so 4 digits give 0x24.
		result[0] = (byte) (0x20 | digits.length);
		// Digits start at byte 1; "1234" gives 0x24 0x12 0x34 followed by five 0xFF bytes. Up to
		// 14 digits fit in the seven bytes; more throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < digits.length; i++) {
			int digit = digits[i] - '0';
			if (i % 2 == 0) {
				digit <<= 4;
			}
			result[(i / 2) + 1] |= digit;
		}
		for (int i = digits.length; i < (result.length - 1) * 2; i++) {
			if (i % 2 == 0) {
				result[(i / 2) + 1] |= 0xf0;
			} else {
				result[(i / 2) + 1] |= 0x0f;
			}
		}
		return result;
	}

	@Override
	public int getApduDataSize() {
		return 13;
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
		return 1;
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
	public int getPinBlockPinSize() {
		// Leaves out the control byte, which gives 7 with the default block size.
		return getBlockSize() - 1;
	}

	@Override
	public int getPinLengthPosition() {
		return 4;
	}

	@Override
	public int getPinLengthUnit() {
		return 0;
	}

	@Override
	public byte[] getTemplate() {
		// This is the block for an empty PIN: 0x20 followed by seven 0xFF bytes, the same as
		// encode returns when there are no digits.
		byte[] result = new byte[BLOCK_SIZE];
		result[0] = 0x20;
		Arrays.fill(result, 1, result.length, (byte) 0xff);
		return result;
	}

	@Override
	public String getType() {
		return IPinCodec.FORMAT2;
	}

}
