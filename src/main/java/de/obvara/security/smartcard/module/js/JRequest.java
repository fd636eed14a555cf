/*
 * Read-only view of a RequestAPDU for scripts. Each getter forwards to the wrapped request, and
 * JConnection.transmit unwraps it through getRequest.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.RequestAPDU;

public class JRequest {

	/**
	 * Create a JRequest. Return null for null.
	 * 
	 * @param request
	 * @return
	 */
	public static JRequest create(RequestAPDU request) {
		// Unlike the card, terminal and connection wrappers, nothing is cached: each call with a
		// non-null request makes a new JRequest.
		if (request == null) {
			return null;
		}
		return new JRequest(request);
	}

	private final RequestAPDU request;

	protected JRequest(RequestAPDU request) {
		super();
		this.request = request;
	}

	public byte[] getBytes() {
		return request.getBytes();
	}

	public int getCla() {
		return request.getCla();
	}

	public byte[] getData() {
		return request.getData();
	}

	public int getIns() {
		return request.getIns();
	}

	public int getLe() {
		return request.getLe();
	}

	public int getLength() {
		return request.getLength();
	}

	public int getP1() {
		return request.getP1();
	}

	public int getP2() {
		return request.getP2();
	}

	protected RequestAPDU getRequest() {
		return request;
	}

}
