package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An instruction to add something to the signature (e.g. a time-stamp), of the kind its Type URI
 * names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpdateSignatureInstructionType")
public class UpdateSignatureInstructionType {

	@XmlAttribute(name = "Type")
	protected String type;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

}
