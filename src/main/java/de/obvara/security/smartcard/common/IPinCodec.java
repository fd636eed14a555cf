/*
 * Contract for PIN codecs: encode turns PIN characters into a byte block, and the getters describe
 * length limits, block layout and format parameters. The string constants are the values that
 * getType returns for each codec.
 */
package de.obvara.security.smartcard.common;

public interface IPinCodec extends Cloneable {

	public static final String ASCII = "Ascii"; //$NON-NLS-1$

	public static final String BCD = "BCD"; //$NON-NLS-1$

	public static final String FORMAT1 = "Format1"; //$NON-NLS-1$

	public static final String FORMAT2 = "Format2"; //$NON-NLS-1$

	/**
	 * Redeclared as public so that callers can copy a codec through this interface without casting
	 * to a concrete class.
	 */
	public Object clone();

	public byte[] encode(char[] characters);

	public int getApduDataSize();

	public int getBlockSize();

	public int getFormatFormat();

	public int getFormatJustification();

	public int getFormatPosition();

	public int getFormatUnit();

	public int getInsertionOffsetNew(boolean smart);

	public int getMaxCharacters();

	public int getMinCharacters();

	public int getOffsetForVerify();

	public byte getPadCharacter();

	public int getPinBlockPinLengthSize();

	public int getPinBlockPinSize();

	public int getPinLengthPosition();

	public int getPinLengthUnit();

	public byte[] getTemplate();

	public String getType();

}
