/*
 * JAXB binding of the SignResponse root element, with Result, OptionalOutputs and SignatureObject
 * as child elements in that order and RequestID and Profile as attributes. The class has setters
 * for all five fields but getters only for the three elements.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The SignResponse element: the result, the optional outputs and the signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "result", "optionalOutputs", "signatureObject" })
@XmlRootElement(name = "SignResponse")
public class SignResponse {

	// Only Result is declared required in the binding; the setter itself accepts null.
	@XmlElement(name = "Result", required = true)
	protected Result result;

	@XmlElement(name = "OptionalOutputs")
	protected OptionalOutputs optionalOutputs;

	@XmlElement(name = "SignatureObject")
	protected SignatureObject signatureObject;

	// RequestID and Profile have setters only, so they cannot be read back through this class.
	@XmlAttribute(name = "RequestID")
	protected String requestID;

	@XmlAttribute(name = "Profile")
	protected String profile;

	public OptionalOutputs getOptionalOutputs() {
		return optionalOutputs;
	}

	public Result getResult() {
		return result;
	}

	public SignatureObject getSignatureObject() {
		return signatureObject;
	}

	public void setOptionalOutputs(OptionalOutputs value) {
		this.optionalOutputs = value;
	}

	public void setProfile(String value) {
		this.profile = value;
	}

	public void setRequestID(String value) {
		this.requestID = value;
	}

	public void setResult(Result value) {
		this.result = value;
	}

	public void setSignatureObject(SignatureObject value) {
		this.signatureObject = value;
	}

}
