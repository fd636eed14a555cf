/*
 * Wraps the bytes of a DF name, copied in and out, as a file selector with value equality. It has
 * no known parent, and resolving a relative path roots that path's identifiers at this name.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.util.Arrays;

/**
 * A DF name, e.g. the application identifier of an application DF.
 */
public class CardFileName extends CardFileSelector {

	private final byte[] bytes;

	public CardFileName(byte[] bytes) {
		super();
		this.bytes = bytes.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CardFileName && Arrays.equals(bytes, ((CardFileName) obj).bytes);
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	@Override
	public CardFileSelector getParent() {
		return null;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public CardFileSelector resolve(CardFilePath path) {
		// An absolute path ignores this name; any other path keeps only its identifier bytes, so
		// its own base is replaced by this name.
		return path.isAbsolute() ? path : new CardFilePath(this, path.getBytes());
	}

	@Override
	public String toString() {
		return HexTools.bytesToHexString(bytes);
	}

}
