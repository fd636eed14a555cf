/*
 * Binds a DocumentHash whose two elements are in the XML Signature namespace, DigestMethod before
 * DigestValue as propOrder fixes. A list of these instances makes up the InputDocuments of a
 * request.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A DocumentHash: the XML Signature digest method and digest value of a document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "digestMethod", "digestValue" })
public class DocumentHash {

	private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#"; //$NON-NLS-1$

	@XmlElement(name = "DigestMethod", namespace = DSIG, required = true)
	protected DigestMethod digestMethod;

	// As a byte array the digest is written in the XML as base64 text; the field holds the raw
	// digest bytes, not their encoding.
	@XmlElement(name = "DigestValue", namespace = DSIG, required = true)
	protected byte[] digestValue;

	public DigestMethod getDigestMethod() {
		return digestMethod;
	}

	public byte[] getDigestValue() {
		return digestValue;
	}

	public void setDigestMethod(DigestMethod value) {
		this.digestMethod = value;
	}

	public void setDigestValue(byte[] value) {
		this.digestValue = value;
	}

}
