package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Asks for revocation information with the signature; Type tells where it goes (e.g. BOTH).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddRevocationInformationType")
public class AddRevocationInformationType {

	@XmlAttribute(name = "Type")
	protected String type;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

}
