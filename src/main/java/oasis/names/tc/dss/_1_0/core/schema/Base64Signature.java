package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * A signature in base64, of the format its Type URI names (e.g. urn:ietf:rfc:3369 for CMS).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
public class Base64Signature {

	@XmlValue
	protected byte[] value;

	@XmlAttribute(name = "Type")
	protected String type;

	public byte[] getValue() {
		return value;
	}

	public void setType(String value) {
		this.type = value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

}
