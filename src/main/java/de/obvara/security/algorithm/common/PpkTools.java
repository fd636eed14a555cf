package de.obvara.security.algorithm.common;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Helpers for public/private key (asymmetric) signatures.
 */
public class PpkTools {

	/**
	 * True if <code>signature</code> is a valid signature of <code>data</code> by the private key
	 * of <code>key</code> (RSA PKCS#1 v1.5 or ECDSA).
	 *
	 * @param digestAlgorithm
	 *            the digest algorithm (e.g. "SHA256") applied to <code>data</code> before signing,
	 *            or null if <code>data</code> was signed as it is (raw RSA padding, or as ECDSA
	 *            hash)
	 */
	public static boolean validate(byte[] signature, PublicKey key, String digestAlgorithm, byte[] data)
			throws GeneralSecurityException {
		String digest = "NONE"; //$NON-NLS-1$
		if (digestAlgorithm != null) {
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(digestAlgorithm);
			if (algorithm == null) {
				throw new GeneralSecurityException("unknown digest algorithm " + digestAlgorithm); //$NON-NLS-1$
			}
			digest = algorithm.name();
		}
		String keyAlgorithm = "EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm(); //$NON-NLS-1$ //$NON-NLS-2$
		Signature verifier = Signature.getInstance(digest + "with" + keyAlgorithm); //$NON-NLS-1$
		verifier.initVerify(key);
		verifier.update(data);
		return verifier.verify(signature);
	}

	private PpkTools() {
	}

}
