/*
 * JAXB binding of the SignRequest root element. Field access maps OptionalInputs and
 * InputDocuments as child elements, written in that order, and RequestID and Profile as
 * attributes. The getters and setters only read and write those four fields.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The SignRequest element: the documents (here their hashes) to sign and the optional inputs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "optionalInputs", "inputDocuments" })
@XmlRootElement(name = "SignRequest")
public class SignRequest {

	// Not declared required, so a request unmarshalled without OptionalInputs leaves this field
	// null.
	@XmlElement(name = "OptionalInputs")
	protected OptionalInputs optionalInputs;

	@XmlElement(name = "InputDocuments")
	protected InputDocuments inputDocuments;

	// Bound as an attribute rather than an element; when the field is null, the attribute is left
	// out on marshalling.
	@XmlAttribute(name = "RequestID")
	protected String requestID;

	@XmlAttribute(name = "Profile")
	protected String profile;

	public InputDocuments getInputDocuments() {
		return inputDocuments;
	}

	public OptionalInputs getOptionalInputs() {
		return optionalInputs;
	}

	public String getProfile() {
		return profile;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setInputDocuments(InputDocuments value) {
		this.inputDocuments = value;
	}

	public void setOptionalInputs(OptionalInputs value) {
		this.optionalInputs = value;
	}

	public void setProfile(String value) {
		this.profile = value;
	}

	public void setRequestID(String value) {
		this.requestID = value;
	}

}
