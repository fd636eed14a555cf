/*
 * Typed ASN1Based wrapper with no members of its own; its FACTORY keeps every ASN1Based.Factory
 * default.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

public class EIDSecurityObject extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EIDSecurityObject> {
	}

	public static final Factory FACTORY = new Factory();

	public EIDSecurityObject() {
		super();
	}

}
