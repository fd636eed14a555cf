package de.obvara.security.encoding;

import de.obvara.security.algorithm.common.DigestAlgorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

/**
 * The RSASSA-PSS signature encoding (RFC 8017).
 */
public class PSSEncoding {

	/**
	 * The usual PSS parameters for the digest algorithm <code>hashAlgorithmName</code> (like
	 * "SHA256"): MGF1 with the same digest, a salt as long as the digest, trailer field 1.
	 *
	 * @throws IllegalArgumentException
	 *             if the digest algorithm is unknown
	 */
	public static PSSParameterSpec createPSSParameterSpec(String hashAlgorithmName) {
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(hashAlgorithmName);
		if (algorithm == null) {
			throw new IllegalArgumentException("unknown digest algorithm " + hashAlgorithmName); //$NON-NLS-1$
		}
		int saltLength;
		try {
			saltLength = MessageDigest.getInstance(algorithm.getJcaName()).getDigestLength();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
		return new PSSParameterSpec(algorithm.getJcaName(), "MGF1", //$NON-NLS-1$
				new MGF1ParameterSpec(algorithm.getJcaName()), saltLength, PSSParameterSpec.TRAILER_FIELD_BC);
	}

	private PSSEncoding() {
	}

}
