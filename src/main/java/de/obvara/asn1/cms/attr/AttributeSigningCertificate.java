/*
 * Models an attribute whose values form a list of SigningCertificate entries, appended with
 * addSigningCertificate and read back by index. Each read rewraps the stored holder through the
 * factory that getFactory returns, and subclasses override that hook to decode a different entry
 * type. The count comes straight from the attribute's value list.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class AttributeSigningCertificate extends Attribute {

	public static final String ID;

	public static final de.obvara.asn1.cms.attr.AttributeSigningCertificate.Factory<AttributeSigningCertificate> FACTORY = new de.obvara.asn1.cms.attr.AttributeSigningCertificate.Factory<AttributeSigningCertificate>();

	static {
		String oid = PKCSObjectIdentifiers.id_aa.toString();
		ID = oid + ".12";
	}

	/**
	 * Generic in T so a subclass can reuse this factory with its own result type while overriding
	 * getAttributeType.
	 */
	public static class Factory<T extends AttributeSigningCertificate> extends Attribute.Factory<T> {
		@Override
		public String getAttributeType() {
			return ID;
		}
	}

	public void addSigningCertificate(SigningCertificate signingCertificate) {
		addAttrValue(signingCertificate);

	}

	protected ASN1Based.Factory getFactory() {
		return SigningCertificate.FACTORY;
	}

	public SigningCertificate getSigningCertificate(int index) {
		return (SigningCertificate) getFactory().create(getAttrValue(index));
	}

	public int getSigningCertificateCount() {
		return getAttrValues().size();
	}

	public List<SigningCertificate> getSigningCertificates() {
		List<SigningCertificate> list = new ArrayList<SigningCertificate>(getSigningCertificateCount());
		// Reads each index from 0 up to the count, so the list keeps the stored order; an
		// attribute with no values yields an empty list.
		for (int i = 0; i < getSigningCertificateCount(); i++) {
			list.add(getSigningCertificate(i));
		}
		return list;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
