/*
 * Shared base for the PIN codecs: it keeps the pad byte, the minimum and maximum PIN length, the
 * block size and an optional insertion offset, while each subclass supplies encode, getType and
 * the format getters. Several getters here call getBlockSize rather than reading the field. A
 * subclass that overrides getBlockSize, as the BCD and Format1 codecs do, therefore also changes
 * the template, the pin block size and the toString output.
 */
package de.obvara.security.smartcard.common;

import java.util.Arrays;

public abstract class CommonPinCodec implements IPinCodec {

	private byte padCharacter;

	private int minCharacters;

	private int maxCharacters;

	private int blockSize = 0;

	/**
	 * Stays null until setInsertionOffsetNew is called; while it is null, getInsertionOffsetNew
	 * computes a fallback instead.
	 */
	private Integer insertionOffsetNew;

	protected CommonPinCodec(byte padCharacter, int minCharacters,
			int maxCharacters, int blockSize) {
		super();
		this.padCharacter = padCharacter;
		this.minCharacters = minCharacters;
		this.maxCharacters = maxCharacters;
		this.blockSize = blockSize;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone copies the fields one by one, which is enough here because every field
			// holds a primitive or an immutable Integer.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
	}

	public int getBlockSize() {
		return blockSize;
	}

	public int getInsertionOffsetNew(boolean smart) {
		if (insertionOffsetNew != null) {
			return insertionOffsetNew;
		}
		// Without an explicit offset, smart mode falls back to the block size (block size 8 gives
		// 8); otherwise the result is 0.
		if (smart) {
			return getBlockSize();
		}
		return 0;
	}

	public int getMaxCharacters() {
		return maxCharacters;
	}

	public int getMinCharacters() {
		return minCharacters;
	}

	public int getOffsetForVerify() {
		return 5;
	}

	public byte getPadCharacter() {
		return padCharacter;
	}

	public int getPinBlockPinSize() {
		return getBlockSize();
	}

	public byte[] getTemplate() {
		// With a block size of 0 this yields an empty array.
		byte[] result = new byte[getBlockSize()];
		Arrays.fill(result, getPadCharacter());
		return result;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public void setInsertionOffsetNew(int insertionOffsetNew) {
		this.insertionOffsetNew = insertionOffsetNew;
	}

	public void setMaxCharacters(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}

	public void setMinCharacters(int minCharacters) {
		this.minCharacters = minCharacters;
	}

	public void setPadCharacter(byte padCharacter) {
		this.padCharacter = padCharacter;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getType());
		buffer.append("; min: ");
		buffer.append(getMinCharacters());
		buffer.append("; max: ");
		buffer.append(getMaxCharacters());
		// The block size is printed only when it is non-zero, so the ASCII codec shows just type,
		// min and max.
		if (getBlockSize() != 0) {
			buffer.append("; blockSize: ");
			buffer.append(getBlockSize());
		}
		return buffer.toString();

	}

}
