/*
 * Models the CMS content type, an object identifier, on the shared ASN1Based base, with FACTORY as
 * its shared factory instance.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;

/**
 * ContentType ::= OBJECT IDENTIFIER (RFC 5652).
 */
public class ContentType extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ContentType> {
	}

	public static final Factory FACTORY = new Factory();

	public ContentType() {
		super();
	}
}
