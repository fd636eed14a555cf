/*
 * Encodes the to-be-signed activation data as one DER sequence, built anew on each toASN1Primitive
 * call from the values held since construction.
 */
package de.obvara.security.device.bnotk.client.dto;

import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * The to-be-signed part of the signature activation data: SEQUENCE { OCTET STRING token, UTF8String
 * keyId, AlgorithmIdentifier digestAlgorithm, SEQUENCE OF OCTET STRING digests }.
 */
public class SadTbs implements ASN1Encodable {

	private final byte[] token;

	private final String keyId;

	private final AlgorithmIdentifier digestAlgorithm;

	/**
	 * Stored as given, so changes the caller later makes to the list show up in later encodings.
	 */
	private final List<byte[]> digests;

	public SadTbs(byte[] token, String keyId, AlgorithmIdentifier digestAlgorithm, List<byte[]> digests) {
		super();
		this.token = token;
		this.keyId = keyId;
		this.digestAlgorithm = digestAlgorithm;
		this.digests = digests;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector digestVector = new ASN1EncodableVector();
		for (byte[] digest : digests) {
			// Each digest becomes one OCTET STRING, in list order; an empty list gives an empty
			// inner sequence.
			digestVector.add(new DEROctetString(digest));
		}
		return new DERSequence(new ASN1Encodable[] { new DEROctetString(token), new DERUTF8String(keyId),
				digestAlgorithm, new DERSequence(digestVector) });
	}
}
