/*
 * Binds the XML Signature DigestMethodType to a single field through JAXB field access. The
 * required Algorithm attribute holds the digest algorithm's URI, and the plain accessors read and
 * set it.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The XML Signature DigestMethod: the URI of the digest algorithm.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigestMethodType", namespace = "http://www.w3.org/2000/09/xmldsig#")
public class DigestMethod {

	@XmlAttribute(name = "Algorithm", required = true)
	protected String algorithm;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String value) {
		this.algorithm = value;
	}

}
