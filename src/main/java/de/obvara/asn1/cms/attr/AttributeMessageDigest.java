/*
 * Models an attribute carrying one message digest as an octet string at value index 0. The setter
 * wraps raw bytes in a DEROctetString, and the getter unwraps the stored holder back to bytes. The
 * attribute type is the OID string built in the static block, which new instances set and the
 * factory reports.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class AttributeMessageDigest extends Attribute {

	public static final String ID;

	public static final de.obvara.asn1.cms.attr.AttributeMessageDigest.Factory FACTORY = new de.obvara.asn1.cms.attr.AttributeMessageDigest.Factory();

	static {
		String oid = PKCSObjectIdentifiers.pkcs_9.toString();
		ID = oid + ".4";
	}

	public static AttributeMessageDigest create(byte[] messageDigest) {
		AttributeMessageDigest attr = FACTORY.createNew();
		attr.setMessageDigest(messageDigest);
		return attr;
	}

	public byte[] getMessageDigest() {
		ASN1ValueHolder holder = getAttrValue(0);
		// If there is no value at index 0, this returns null instead of throwing.
		if (holder != null) {
			return holder.toDEROctetString().getOctets();
		}
		return null;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setMessageDigest(byte[] messageDigest) {
		setAttrValue(0, new DEROctetString(messageDigest));
	}

	public static class Factory extends Attribute.Factory<de.obvara.asn1.cms.attr.AttributeMessageDigest> {
		@Override
		public String getAttributeType() {
			return ID;
		}
	}

}
