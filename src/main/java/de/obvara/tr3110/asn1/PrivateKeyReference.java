/*
 * Holds a key reference as an integer under implicit context tag [4]; the factory builds an empty
 * tagged holder that setReference fills and getReference reads back.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * TAG [4] Private key reference
 */
public class PrivateKeyReference extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<PrivateKeyReference> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// The holder starts without a child, so setReference must supply the integer before
			// getReference has one to decode.
			return new ASN1TaggedHolder(isExplicit(), TAG, null);
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 0x04;

	public PrivateKeyReference() {
		super();
	}

	public int getReference() {
		return getValueHolder().getChild().toDERInteger().getValue().intValue();
	}

	public void setReference(int reference) {
		getValueHolder().setChild(new ASN1Integer(reference));
	}

}
