/*
 * Adds to PublicKey an elliptic-curve point, stored as an uncompressed X9 octet string under
 * implicit context tag [6] at sequence index 1.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.algorithm.ec.EcTools;

import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

public class PublicKeyECDH extends PublicKey {

	public static class Factory extends PublicKey.Factory<PublicKeyECDH> {
		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	public static final Factory FACTORY = new Factory();

	public PublicKeyECDH() {
		super();
	}

	public ECPoint getPublic() {
		// the public point is stored under the implicit context tag [6]
		ASN1ValueHolder publicHolder = getValueHolder().getChild().getNextTaggedGetChild(0, 6, false);
		DEROctetString derOctetString = publicHolder.toDEROctetString();
		byte[] octets = derOctetString.getOctets();
		// Decoding needs only the octets, while encoding in setPublic also takes the curve.
		return EcTools.decodeECPointX9Uncompressed(octets);
	}

	public void setPublic(EllipticCurve curve, ECPoint point) {
		byte[] octets = EcTools.encodeECPointX9Uncompressed(curve, point);
		// Index 1 follows the OID at index 0, and tag 6 with implicit tagging matches what
		// getPublic searches for, so a stored point reads back.
		getValueHolder().getChild().setChild(1,
				new DERTaggedObject(false, 6, new DEROctetString(octets)));
	}

}
