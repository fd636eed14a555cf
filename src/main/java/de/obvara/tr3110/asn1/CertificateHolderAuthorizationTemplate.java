package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DERSequence;

/**
 * TAG [APPLICATION 76] Certificate holder authorization template (CHAT): the terminal type and
 * the rights a terminal asks for, sent with the MSE:Set AT of PACE.
 */
public class CertificateHolderAuthorizationTemplate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateHolderAuthorizationTemplate> {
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

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 0x4C;

	public CertificateHolderAuthorizationTemplate() {
		super();
	}

}
