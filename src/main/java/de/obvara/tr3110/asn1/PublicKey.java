/*
 * Models a public key as an implicitly tagged, application-class SEQUENCE whose first element is
 * the algorithm OID; the generic factory lets the DH, RSA and ECDH subtypes reuse this holder.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

/**
 * TAG [73] Public key data object
 */
public class PublicKey extends ASN1Based {

	public static class Factory<T extends PublicKey> extends ASN1Based.Factory<T> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// 64 selects the application tag class
			return new ASN1TaggedHolder(isExplicit(), 64, TAG, new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}

	}

	public static final Factory<PublicKey> FACTORY = new Factory<PublicKey>();

	/**
	 * 0x49 is 73 decimal, the [73] named in the class comment.
	 */
	public static final int TAG = 0x49;

	public PublicKey() {
		super();
	}

	public String getIdentifier() {
		// Steps through the tagged holder's single child, the sequence, to its element 0.
		return getValueHolder().getChild().getChild(0).toDERObjectIdentifier().getId();
	}

	public ASN1ObjectIdentifier getIdentifierOID() {
		return getValueHolder().getChild().getChild(0).toDERObjectIdentifier();
	}

	public void setIdentifier(String identifier) {
		// Writes slot 0 of the inner sequence, which starts as the empty DERSequence the factory
		// builds.
		getValueHolder().getChild().setChild(0, new ASN1ObjectIdentifier(identifier));
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("identifier", getIdentifier(), null);
	}

}
