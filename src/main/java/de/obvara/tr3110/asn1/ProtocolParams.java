/*
 * ASN1Based wrapper declaring tag 3; unlike PublicKeyReference, its factory does not override
 * holder creation, so TAG is not used there.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

/**
 * TAG [3] Protocol Params
 */
public class ProtocolParams extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ProtocolParams> {
	}

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 0x03;

	public ProtocolParams() {
		super();
	}

	public int getReference() {
		return 0;
	}

	public void setReference(int reference) {
	}

}
