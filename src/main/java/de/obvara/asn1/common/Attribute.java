package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;

/**
 * Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF
 * AttributeValue }.
 */
public class Attribute extends ASN1Based {

	/**
	 * Creates attributes of the type {@link #getAttributeType()}.
	 */
	public static class Factory<T extends Attribute> extends ASN1Based.Factory<T> {

		/**
		 * The attribute type OID of the attributes this factory creates.
		 */
		public String getAttributeType() {
			return null;
		}
	}

	public Attribute() {
		super();
	}

	public void addAttrValue(ASN1Encodable value) {
		getAttrValueSet().addChild(value);
	}

	protected ASN1ValueHolder getAttrValueSet() {
		return getValueHolder().getChild(1);
	}

	/**
	 * @return the value at index, or null if there is none
	 */
	public ASN1ValueHolder getAttrValue(int index) {
		return getAttrValueSet().getChild(index);
	}

	public List<ASN1ValueHolder> getAttrValues() {
		List<ASN1ValueHolder> result = new ArrayList<ASN1ValueHolder>();
		for (ASN1ValueHolder value : getAttrValueSet()) {
			result.add(value);
		}
		return result;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		getValueHolder().setChild(1, new DERSet());
	}

	public void setAttrType(String attrType) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(attrType));
	}

	public void setAttrValue(int index, ASN1Encodable value) {
		getAttrValueSet().setChild(index, value);
	}
}
