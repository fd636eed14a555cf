/*
 * Holds a digest algorithm name and its own copy of the hash bytes, so later changes to the
 * caller's array do not reach it. getEncoded looks up the algorithm's OID through DigestTools and
 * wraps the hash in a DER-encoded DigestInfo with NULL parameters; a name DigestTools does not
 * list fails with an IOException.
 */
package de.obvara.tools.digest;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * A plain {@link IDigest}.
 */
public class Digest implements IDigest {

	private final String algorithmName;

	private final byte[] bytes;

	public Digest(String algorithmName, byte[] bytes) {
		super();
		this.algorithmName = algorithmName;
		this.bytes = bytes.clone();
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public byte[] getBytes() {
		return bytes.clone();
	}

	/**
	 * @throws IOException
	 *             if the algorithm is not one of {@link DigestTools}
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		// The lookup ignores case, so "sha-256" also resolves to the SHA-256 OID.
		String oid = DigestTools.getOid(algorithmName);
		if (oid == null) {
			throw new IOException("unknown digest algorithm " + algorithmName); //$NON-NLS-1$
		}
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), DERNull.INSTANCE);
		return new DigestInfo(algorithm, bytes).getEncoded(ASN1Encoding.DER);
	}

	@Override
	public String toString() {
		return algorithmName + " digest"; //$NON-NLS-1$
	}

}
