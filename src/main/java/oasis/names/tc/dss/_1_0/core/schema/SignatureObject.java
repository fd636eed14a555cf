/*
 * JAXB binding of the SignatureObject element, which wraps one Base64Signature child. It has no
 * root-element annotation, so it is marshalled only inside an enclosing element such as
 * SignResponse.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The SignatureObject of a response, holding the signature as Base64Signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "base64Signature" })
public class SignatureObject {

	@XmlElement(name = "Base64Signature")
	protected Base64Signature base64Signature;

	public Base64Signature getBase64Signature() {
		return base64Signature;
	}

	public void setBase64Signature(Base64Signature value) {
		this.base64Signature = value;
	}

}
