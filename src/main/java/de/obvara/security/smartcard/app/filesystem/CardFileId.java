package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.util.Arrays;

/**
 * A file identifier (two bytes) or a short EF identifier (SFI, one byte) of the current DF.
 */
public class CardFileId extends CardFileSelector {

	/**
	 * The master file 3F00.
	 */
	public static final CardFileId MF = new CardFileId(new byte[] { 0x3F, 0x00 });

	private final byte[] bytes;

	public CardFileId(byte[] bytes) {
		super();
		this.bytes = bytes.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CardFileId && Arrays.equals(bytes, ((CardFileId) obj).bytes);
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	public int getHiByte() {
		return bytes[0] & 0xFF;
	}

	public int getLowByte() {
		return bytes[bytes.length - 1] & 0xFF;
	}

	@Override
	public CardFileSelector getParent() {
		return null;
	}

	/**
	 * The SFI of a short identifier.
	 */
	public byte getShortId() {
		return bytes[0];
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	public boolean isShort() {
		return bytes.length == 1;
	}

	@Override
	public CardFileSelector resolve(CardFilePath path) {
		return new CardFilePath(getBytes()).resolve(path);
	}

	@Override
	public String toString() {
		return HexTools.bytesToHexString(bytes);
	}

}
