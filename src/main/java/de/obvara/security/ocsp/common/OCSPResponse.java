/*
 * Adapts a BouncyCastle BasicOCSPResp to IOCSPResponse by holding it and returning it.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.ocsp.IOCSPResponse;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * An OCSP response on a BouncyCastle {@link BasicOCSPResp}.
 */
public class OCSPResponse implements IOCSPResponse {

	private final BasicOCSPResp basicOCSPResp;

	public OCSPResponse(BasicOCSPResp basicOCSPResp) {
		super();
		// Stored as given, with no copy or null check, so callers share the same response object.
		this.basicOCSPResp = basicOCSPResp;
	}

	@Override
	public BasicOCSPResp getBasicOCSPResp() {
		return basicOCSPResp;
	}

}
