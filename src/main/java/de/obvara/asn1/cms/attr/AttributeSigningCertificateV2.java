/*
 * Variant of the signing-certificate attribute with its own OID. It decodes entries through
 * SigningCertificateV2.FACTORY by overriding the getFactory hook and inherits the list accessors
 * unchanged.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class AttributeSigningCertificateV2 extends AttributeSigningCertificate {

	public static final String ID;

	public static final de.obvara.asn1.cms.attr.AttributeSigningCertificateV2.Factory FACTORY = new de.obvara.asn1.cms.attr.AttributeSigningCertificateV2.Factory();

	static {
		String oid = PKCSObjectIdentifiers.id_aa.toString();
		ID = oid + ".47";
	}

	public static class Factory extends AttributeSigningCertificate.Factory<AttributeSigningCertificateV2> {
		@Override
		public String getAttributeType() {
			return ID;
		}
	}

	@Override
	protected ASN1Based.Factory getFactory() {
		return SigningCertificateV2.FACTORY;
	}

	@Override
	protected void initializeAfterCreateNew() {
		// The parent first sets its own type, and the call below then replaces it, so this line
		// must stay after super.
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
