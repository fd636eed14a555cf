package de.obvara.security.nfc.ndef;

import de.obvara.tools.hex.HexTools;

import java.nio.charset.StandardCharsets;

/**
 * A record of an NDEF message: its type name format (TNF), type and payload.
 */
public class NdefRecord {

	private final int tnf;

	private final byte[] type;

	private final byte[] payload;

	public NdefRecord(int tnf, byte[] type, byte[] payload) {
		this.tnf = tnf;
		this.type = type;
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * The type name format: 1 NFC well-known type (e.g. "U" for a URI), 2 media type, 3 absolute
	 * URI, 4 external type.
	 */
	public int getTnf() {
		return tnf;
	}

	public byte[] getType() {
		return type;
	}

	@Override
	public String toString() {
		return "TNF " + tnf + " " + new String(type, StandardCharsets.US_ASCII) + ": " //$NON-NLS-1$ //$NON-NLS-2$
				+ HexTools.bytesToHexString(payload);
	}

}
