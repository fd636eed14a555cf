package de.obvara.security.algorithm.ec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

/**
 * Helpers for ECDSA signatures.
 */
public class EcdsaTools {

	/**
	 * The DER encoded ECDSA-Sig-Value (SEQUENCE of r and s) of a plain signature r || s (as cards
	 * return it), r and s each as long as the order of the curve of <code>key</code>.
	 *
	 * @throws IllegalArgumentException
	 *             if the plain signature doesn't fit the key
	 */
	public static byte[] encodeDerSigValue(byte[] plain, PublicKey key) {
		int length = (((ECPublicKey) key).getParams().getOrder().bitLength() + 7) / 8;
		if (plain == null || plain.length != 2 * length) {
			throw new IllegalArgumentException("plain signature of " + (plain == null ? 0 : plain.length) //$NON-NLS-1$
					+ " bytes for a key of " + length + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		BigInteger r = new BigInteger(1, Arrays.copyOfRange(plain, 0, length));
		BigInteger s = new BigInteger(1, Arrays.copyOfRange(plain, length, plain.length));
		try {
			return new DERSequence(new ASN1Integer[] { new ASN1Integer(r), new ASN1Integer(s) })
					.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			// encoding to memory does not fail
			throw new IllegalStateException(e);
		}
	}

	private EcdsaTools() {
	}

}
