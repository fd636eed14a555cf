package de.obvara.asn1.cms.attr;

/**
 * SigningCertificateV2 ::= SEQUENCE { certs SEQUENCE OF ESSCertIDv2, policies
 * SEQUENCE OF PolicyInformation OPTIONAL } (RFC 5035).
 */
public class SigningCertificateV2 extends SigningCertificate {

	public static class Factory extends SigningCertificate.Factory {
	}

	public static final Factory FACTORY = new Factory();

	public SigningCertificateV2() {
		super();
	}
}
