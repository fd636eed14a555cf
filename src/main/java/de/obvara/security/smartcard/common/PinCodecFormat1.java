/*
 * Supplies the parameters of a PIN block format. It uses the same half-byte block size as the BCD
 * codec but reports format position 1 and PIN length position 4.
 */
package de.obvara.security.smartcard.common;

public class PinCodecFormat1 extends CommonPinCodec {

	public PinCodecFormat1(byte padCharacter, int minCharacters,
			int maxCharacters) {
		super(padCharacter, minCharacters, maxCharacters, 0);
	}

	@Override
	public byte[] encode(char[] characters) {
		return null;
	}

	@Override
	public int getApduDataSize() {
		return 13;
	}

	@Override
	public int getBlockSize() {
		// Rounds up so that an odd maximum still fits: 7 characters give 4 bytes.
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
	public int getPinLengthPosition() {
		return 4;
	}

	@Override
	public int getPinLengthUnit() {
		return 0;
	}

	@Override
	public String getType() {
		return IPinCodec.FORMAT1;
	}

}
