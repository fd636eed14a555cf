package de.obvara.tools.digest;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * Helper for {@link IDigest}s of the SHA-1 and SHA-2 algorithms.
 */
public class DigestTools {

	/**
	 * Algorithm names, their OIDs and hash lengths; a length stands for the first algorithm with it.
	 */
	private static final String[][] ALGORITHMS = { //
			{ "SHA-1", "1.3.14.3.2.26", "20" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "SHA-224", "2.16.840.1.101.3.4.2.4", "28" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "SHA-256", "2.16.840.1.101.3.4.2.1", "32" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "SHA-384", "2.16.840.1.101.3.4.2.2", "48" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "SHA-512", "2.16.840.1.101.3.4.2.3", "64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	/**
	 * Create the digest for <code>data</code>: either a DER encoded DigestInfo, or a plain hash
	 * value whose algorithm is told by its length (20 SHA-1, 28 SHA-224, 32 SHA-256, 48 SHA-384, 64
	 * SHA-512).
	 * 
	 * @throws IOException
	 *             if <code>data</code> is neither
	 */
	public static IDigest createDigest(byte[] data) throws IOException {
		IDigest digest = decodeDigestInfo(data);
		if (digest != null) {
			return digest;
		}
		String length = String.valueOf(data.length);
		for (String[] algorithm : ALGORITHMS) {
			if (algorithm[2].equals(length)) {
				return new Digest(algorithm[0], data);
			}
		}
		throw new IOException("no digest of a known algorithm has " + data.length + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The digest in <code>data</code> if it is exactly the DER encoding of a DigestInfo of a known
	 * algorithm, else null.
	 */
	private static IDigest decodeDigestInfo(byte[] data) {
		DigestInfo info;
		try {
			info = DigestInfo.getInstance(ASN1Primitive.fromByteArray(data));
			if (!Arrays.equals(info.getEncoded(ASN1Encoding.DER), data)) {
				return null;
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
		String oid = info.getAlgorithmId().getAlgorithm().getId();
		for (String[] algorithm : ALGORITHMS) {
			if (algorithm[1].equals(oid) && Integer.parseInt(algorithm[2]) == info.getDigest().length) {
				return new Digest(algorithm[0], info.getDigest());
			}
		}
		return null;
	}

	/**
	 * The OID of the algorithm <code>name</code>, or null if unknown.
	 */
	static String getOid(String name) {
		for (String[] algorithm : ALGORITHMS) {
			if (algorithm[0].equalsIgnoreCase(name)) {
				return algorithm[1];
			}
		}
		return null;
	}

	private DigestTools() {
	}

}
