/*
 * Stand-in for the verification depths of the DSign API of the document-management system (host
 * code, not part of this program). A depth is given as its number: below 2 the signature's
 * integrity only, 2 also the certificates, 3 also OCSP for the signer certificate, 4 OCSP for the
 * chain.
 */
package com.talvora.d3.dsign.common;

/**
 * The verification depths of the DSign API.
 */
public class CVerificationDepth {

	/**
	 * The number of <code>aDepth</code>; 0 for a missing or non-numeric depth.
	 */
	public static int getValue(String aDepth) {
		try {
			return Integer.parseInt(aDepth.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

}
