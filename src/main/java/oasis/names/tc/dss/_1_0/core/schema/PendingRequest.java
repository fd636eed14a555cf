package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The PendingRequest element of the asynchronous processing profile: asks for the result of a
 * request whose response was pending; its optional inputs carry the ResponseID.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "optionalInputs" })
@XmlRootElement(name = "PendingRequest", namespace = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0")
public class PendingRequest {

	@XmlElement(name = "OptionalInputs")
	protected OptionalInputs optionalInputs;

	@XmlAttribute(name = "Profile")
	protected String profile;

	public OptionalInputs getOptionalInputs() {
		return optionalInputs;
	}

	public void setOptionalInputs(OptionalInputs value) {
		this.optionalInputs = value;
	}

	public void setProfile(String value) {
		this.profile = value;
	}

}
