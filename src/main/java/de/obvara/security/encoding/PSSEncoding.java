package de.obvara.security.encoding;

import de.obvara.security.algorithm.common.DigestAlgorithm;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

/**
 * The RSASSA-PSS signature encoding (RFC 8017).
 */
public class PSSEncoding {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The EMSA-PSS encoding (RFC 8017, 9.1.1) of the hash <code>hash</code> with the parameters
	 * (MGF1), as long as the modulus of <code>modulusBits</code> bits: the block the RSA key signs
	 * as it is.
	 *
	 * @throws GeneralSecurityException
	 *             if a digest is unknown or the modulus too short
	 */
	public static byte[] encode(byte[] hash, PSSParameterSpec parameters, int modulusBits)
			throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance(parameters.getDigestAlgorithm());
		int emBits = modulusBits - 1;
		int emLength = (emBits + 7) / 8;
		int saltLength = parameters.getSaltLength();
		int dbLength = emLength - hash.length - 1;
		if (dbLength < saltLength + 1) {
			throw new GeneralSecurityException("modulus of " + modulusBits + " bits too short"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		byte[] salt = new byte[saltLength];
		RANDOM.nextBytes(salt);
		digest.update(new byte[8]);
		digest.update(hash);
		byte[] h = digest.digest(salt);
		// a leading zero where the encoding is a byte shorter than the modulus
		int offset = (modulusBits + 7) / 8 - emLength;
		byte[] block = new byte[offset + emLength];
		block[offset + dbLength - saltLength - 1] = 1;
		System.arraycopy(salt, 0, block, offset + dbLength - saltLength, saltLength);
		MessageDigest mgf = MessageDigest.getInstance(((MGF1ParameterSpec) parameters.getMGFParameters()).getDigestAlgorithm());
		for (int counter = 0; counter * mgf.getDigestLength() < dbLength; counter++) {
			mgf.update(h);
			byte[] mask = mgf.digest(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8),
					(byte) counter });
			for (int i = 0; i < mask.length && counter * mask.length + i < dbLength; i++) {
				block[offset + counter * mask.length + i] ^= mask[i];
			}
		}
		block[offset] &= 0xFF >>> (8 * emLength - emBits);
		System.arraycopy(h, 0, block, offset + dbLength, h.length);
		block[block.length - 1] = (byte) 0xBC;
		return block;
	}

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
