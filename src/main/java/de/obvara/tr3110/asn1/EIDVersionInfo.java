/*
 * Typed ASN1Based wrapper with no members of its own; its FACTORY inherits all ASN1Based.Factory
 * behaviour.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

public class EIDVersionInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EIDVersionInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public EIDVersionInfo() {
		super();
	}

}
