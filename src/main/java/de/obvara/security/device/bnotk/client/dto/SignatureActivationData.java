/*
 * ASN.1 structure sent to the signing service: a DER SEQUENCE holding the tbs element followed by
 * the signature bytes as a BIT STRING.
 */
package de.obvara.security.device.bnotk.client.dto;

import java.util.Optional;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

public class SignatureActivationData implements ASN1Encodable {

	SadTbs tbs;

	byte[] signature;

	Optional<byte[]> raw;

	public SignatureActivationData(SadTbs tbs, byte[] signature) {
		this(tbs, signature, Optional.empty());
	}

	private SignatureActivationData(SadTbs tbs, byte[] signature, Optional<byte[]> raw) {
		super();
		this.tbs = tbs;
		this.signature = signature;
		this.raw = raw;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// The BIT STRING takes the signature bytes with no padding bits.
		return new DERSequence(new ASN1Encodable[]{
				tbs,
				new DERBitString(signature)
		});
	}
}
