package de.obvara.security.ocsp;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * An OCSP response (RFC 6960) about the revocation state of certificates.
 */
public interface IOCSPResponse {

	public BasicOCSPResp getBasicOCSPResp();

}
