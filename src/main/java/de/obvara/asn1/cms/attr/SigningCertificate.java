package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

/**
 * SigningCertificate ::= SEQUENCE { certs SEQUENCE OF ESSCertID, policies
 * SEQUENCE OF PolicyInformation OPTIONAL } (RFC 2634).
 */
public class SigningCertificate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SigningCertificate> {
	}

	public static final Factory FACTORY = new Factory();

	public SigningCertificate() {
		super();
	}
}
