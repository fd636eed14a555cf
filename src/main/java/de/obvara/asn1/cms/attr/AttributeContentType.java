/*
 * Defines an attribute whose single value, at index 0, is a ContentType. create builds a new
 * instance through FACTORY and stores the value, and getContentType rewraps the stored holder
 * through ContentType.FACTORY. The attribute type is the OID string fixed in the static block.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.common.Attribute;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class AttributeContentType extends Attribute {

	public static final String ID;

	public static final de.obvara.asn1.cms.attr.AttributeContentType.Factory FACTORY = new de.obvara.asn1.cms.attr.AttributeContentType.Factory();

	static {
		String oid = PKCSObjectIdentifiers.pkcs_9.toString();
		// ID is built at class initialization from the library's PKCS-9 arc.
		// Factory.getAttributeType reads it on each call rather than copying it.
		ID = oid + ".3";
	}

	public static AttributeContentType create(ContentType contentType) {
		AttributeContentType attr = FACTORY.createNew();
		attr.setContentType(contentType);
		return attr;
	}

	public ContentType getContentType() {
		return ContentType.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setContentType(ContentType contentType) {
		setAttrValue(0, contentType);
	}

	public static class Factory extends Attribute.Factory<de.obvara.asn1.cms.attr.AttributeContentType> {
		@Override
		public String getAttributeType() {
			return ID;
		}
	}

}
