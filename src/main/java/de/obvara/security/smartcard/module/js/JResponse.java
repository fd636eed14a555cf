/*
 * Read-only view of a ResponseAPDU for scripts. Getters forward the status word and its parts, the
 * data and the raw bytes, and toHex renders the raw bytes as a hex string.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.tools.hex.HexTools;

import java.io.InputStream;

public class JResponse {

	/**
	 * Create a JResponse. Return null for null.
	 * 
	 * @param response
	 * @return
	 */
	public static JResponse create(ResponseAPDU response) {
		// Nothing is cached here: JConnection wraps each card reply in its own new JResponse, and
		// a null reply stays null.
		if (response == null) {
			return null;
		}
		return new JResponse(response);
	}

	private final ResponseAPDU response;

	protected JResponse(ResponseAPDU response) {
		super();
		this.response = response;
	}

	public byte[] getBytes() {
		return response.getBytes();
	}

	public byte[] getData() {
		return response.getData();
	}

	public InputStream getInputStream() {
		return response.getInputStream();
	}

	/**
	 * 
	 * @return responseAPDU
	 */
	protected ResponseAPDU getResponse() {
		return response;
	}

	public int getSw() {
		return response.getSw();
	}

	public int getSw1() {
		return response.getSw1();
	}

	public int getSw2() {
		return response.getSw2();
	}

	public String getSwString() {
		return response.getSwString();
	}

	public boolean hasData() {
		return response.hasData();
	}

	public boolean isOk() {
		return response.isOk();
	}

	public String toHex() {
		// Hex form of exactly the bytes getBytes returns.
		return HexTools.bytesToHexString(response.getBytes());
	}

}
