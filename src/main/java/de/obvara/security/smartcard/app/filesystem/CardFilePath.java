package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A path of file identifiers, from the MF (a leading 3F00 may be given) or from a DF selected by
 * its name. A last single byte is the SFI of an EF in the DF the path leads to.
 */
public class CardFilePath extends CardFileSelector {

	/**
	 * The master file.
	 */
	public static final CardFilePath ROOT = new CardFilePath(new byte[0]);

	private static final byte[] MF = { 0x3F, 0x00 };

	private static byte[] stripMf(byte[] bytes) {
		if (bytes.length >= 2 && bytes[0] == MF[0] && bytes[1] == MF[1]) {
			return Arrays.copyOfRange(bytes, 2, bytes.length);
		}
		return bytes.clone();
	}

	private final CardFileName base;

	private final byte[] bytes;

	private final boolean absolute;

	/**
	 * @param base
	 *            the DF the path starts at, null for the MF
	 */
	public CardFilePath(CardFileName base, byte[] bytes) {
		super();
		this.base = base;
		this.absolute = base == null && bytes.length >= 2 && bytes[0] == MF[0] && bytes[1] == MF[1];
		this.bytes = stripMf(bytes);
	}

	public CardFilePath(byte[] bytes) {
		this(null, bytes);
	}

	/**
	 * @param hex
	 *            the path in hex, e.g. "3F0050154401"
	 */
	public CardFilePath(String hex) {
		this(HexTools.hexStringToBytes(hex));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CardFilePath)) {
			return false;
		}
		CardFilePath other = (CardFilePath) obj;
		return Objects.equals(base, other.base) && Arrays.equals(bytes, other.bytes);
	}

	/**
	 * The DF name the path starts at, null for the MF.
	 */
	public CardFileName getBase() {
		return base;
	}

	/**
	 * The identifiers after the MF or base.
	 */
	public byte[] getBytes() {
		return bytes.clone();
	}

	/**
	 * The file identifiers after the MF or base, the last possibly short.
	 */
	public List<CardFileId> getFileIds() {
		List<CardFileId> result = new ArrayList<>();
		for (int i = 0; i < bytes.length; i += 2) {
			result.add(new CardFileId(Arrays.copyOfRange(bytes, i, Math.min(i + 2, bytes.length))));
		}
		return result;
	}

	@Override
	public CardFileSelector getParent() {
		if (bytes.length == 0) {
			return base;
		}
		int length = bytes.length % 2 == 1 ? bytes.length - 1 : bytes.length - 2;
		if (length == 0 && base != null) {
			return base;
		}
		return new CardFilePath(base, Arrays.copyOf(bytes, length));
	}

	@Override
	public int hashCode() {
		return Objects.hash(base, Arrays.hashCode(bytes));
	}

	/**
	 * True if given from 3F00.
	 */
	public boolean isAbsolute() {
		return absolute;
	}

	/**
	 * True if the path ends with an SFI.
	 */
	public boolean isShort() {
		return bytes.length % 2 == 1;
	}

	@Override
	public CardFileSelector resolve(CardFilePath path) {
		if (path.isAbsolute()) {
			return path;
		}
		byte[] joined = Arrays.copyOf(bytes, bytes.length + path.bytes.length);
		System.arraycopy(path.bytes, 0, joined, bytes.length, path.bytes.length);
		return new CardFilePath(base, joined);
	}

	@Override
	public String toString() {
		return (base == null ? "3F00" : base + "/") + HexTools.bytesToHexString(bytes); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
