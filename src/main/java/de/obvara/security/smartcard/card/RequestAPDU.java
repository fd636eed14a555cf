package de.obvara.security.smartcard.card;

import de.obvara.tools.hex.HexTools;

import java.io.ByteArrayOutputStream;

/**
 * A command APDU (ISO 7816-4).
 * <p>
 * <code>le</code> is the expected response length: -1 for none (no Le field), 0 for the maximum
 * (Le 00, or 00 00 in extended form), else the number of bytes. The short form is used unless
 * <code>extended</code> is set or the data or le need the extended form (more than 255 data
 * bytes, le above 256).
 */
public class RequestAPDU {

	private final int cla;

	private final int ins;

	private final int p1;

	private final int p2;

	private final byte[] data;

	private final int le;

	private final byte[] bytes;

	/**
	 * true if the data must not be shown (e.g. a PIN).
	 */
	private boolean sensitiveContent;

	/**
	 * Parse an encoded APDU (short or extended form).
	 * 
	 * @throws IllegalArgumentException
	 *             if the bytes are no valid APDU
	 */
	public RequestAPDU(byte[] apdu) {
		if (apdu.length < 4) {
			throw new IllegalArgumentException("APDU shorter than 4 bytes");
		}
		this.cla = apdu[0] & 0xff;
		this.ins = apdu[1] & 0xff;
		this.p1 = apdu[2] & 0xff;
		this.p2 = apdu[3] & 0xff;
		this.bytes = apdu.clone();
		int n = apdu.length - 4;
		int b = n > 0 ? apdu[4] & 0xff : 0;
		if (n == 0) {
			data = new byte[0];
			le = -1;
		} else if (n == 1) {
			data = new byte[0];
			le = b;
		} else if (b != 0 && (n == 1 + b || n == 2 + b)) {
			data = copy(apdu, 5, b);
			le = n == 1 + b ? -1 : apdu[apdu.length - 1] & 0xff;
		} else if (b == 0 && n == 3) {
			data = new byte[0];
			le = ((apdu[5] & 0xff) << 8) | (apdu[6] & 0xff);
		} else if (b == 0 && n > 3) {
			int lc = ((apdu[5] & 0xff) << 8) | (apdu[6] & 0xff);
			if (lc == 0 || (n != 3 + lc && n != 5 + lc)) {
				throw new IllegalArgumentException("invalid APDU length");
			}
			data = copy(apdu, 7, lc);
			le = n == 3 + lc ? -1 : ((apdu[apdu.length - 2] & 0xff) << 8) | (apdu[apdu.length - 1] & 0xff);
		} else {
			throw new IllegalArgumentException("invalid APDU length");
		}
	}

	public RequestAPDU(int cla, int ins, int p1, int p2) {
		this(cla, ins, p1, p2, null, -1, false);
	}

	public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data, boolean extended) {
		this(cla, ins, p1, p2, data, -1, extended);
	}

	public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data, int le, boolean extended) {
		this.cla = cla & 0xff;
		this.ins = ins & 0xff;
		this.p1 = p1 & 0xff;
		this.p2 = p2 & 0xff;
		this.data = data == null ? new byte[0] : data.clone();
		this.le = le;
		if (this.data.length > 65535 || le > 65536) {
			throw new IllegalArgumentException("APDU data or le too long");
		}
		boolean ext = extended || this.data.length > 255 || le > 256;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(this.cla);
		out.write(this.ins);
		out.write(this.p1);
		out.write(this.p2);
		if (this.data.length > 0) {
			if (ext) {
				out.write(0);
				out.write(this.data.length >> 8);
			}
			out.write(this.data.length);
			out.write(this.data, 0, this.data.length);
		}
		if (le >= 0) {
			if (ext) {
				if (this.data.length == 0) {
					out.write(0);
				}
				out.write(le >> 8);
			}
			out.write(le);
		}
		this.bytes = out.toByteArray();
	}

	public RequestAPDU(int cla, int ins, int p1, int p2, int le, boolean extended) {
		this(cla, ins, p1, p2, null, le, extended);
	}

	private static byte[] copy(byte[] bytes, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, offset, result, 0, length);
		return result;
	}

	/**
	 * The encoded APDU.
	 */
	public byte[] getBytes() {
		return bytes.clone();
	}

	public int getCla() {
		return cla;
	}

	/**
	 * The command data, empty if there is none.
	 */
	public byte[] getData() {
		return data.clone();
	}

	public int getIns() {
		return ins;
	}

	/**
	 * The expected response length: -1 none, 0 maximum, else the number of bytes.
	 */
	public int getLe() {
		return le;
	}

	/**
	 * The length of the encoded APDU.
	 */
	public int getLength() {
		return bytes.length;
	}

	public int getP1() {
		return p1;
	}

	public int getP2() {
		return p2;
	}

	public boolean isSensitiveContent() {
		return sensitiveContent;
	}

	public void setSensitiveContent(boolean sensitiveContent) {
		this.sensitiveContent = sensitiveContent;
	}

	/**
	 * The APDU in hex; the data of a sensitive APDU is left out.
	 */
	@Override
	public String toString() {
		if (sensitiveContent && data.length > 0) {
			return HexTools.bytesToHexString(copy(bytes, 0, 4)) + " <" + data.length + " bytes hidden>";
		}
		return HexTools.bytesToHexString(bytes);
	}
}
