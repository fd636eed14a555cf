/*
 * Holds the optional inputs of a signing request and binds them to XML through JAXB field access,
 * in the element order propOrder gives. Core schema elements carry no namespace of their own here.
 * The remote service's elements use the AIS namespace, and ResponseID uses the asynchronous
 * processing profile's namespace. Fields left null are left out of the XML, so a caller sets only
 * the inputs a request needs. Additional profiles are added to the list the getter returns.
 */
package oasis.names.tc.dss._1_0.core.schema;

import ch.dorvovex.ais._1_0.schema.AddRevocationInformationType;
import ch.dorvovex.ais._1_0.schema.CertificateRequestType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The OptionalInputs of a request, with the inputs of the core schema, of the remote signing
 * service's schema and of the asynchronous processing profile that are sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "claimedIdentity", "additionalProfile", "addTimestamp", "addOcspResponse",
		"addRevocationInformation", "certificateRequest", "responseID" })
public class OptionalInputs {

	// Namespace of the AddOcspResponse, AddRevocationInformation and CertificateRequest elements.
	private static final String AIS = "http://ais.dorvovex.ch/1.0/schema"; //$NON-NLS-1$

	@XmlElement(name = "ClaimedIdentity")
	protected ClaimedIdentity claimedIdentity;

	@XmlElement(name = "AdditionalProfile")
	protected List<String> additionalProfile;

	@XmlElement(name = "AddTimestamp")
	protected UpdateSignatureInstructionType addTimestamp;

	// Uses the same type as AddTimestamp, but in another element and namespace.
	@XmlElement(name = "AddOcspResponse", namespace = AIS)
	protected UpdateSignatureInstructionType addOcspResponse;

	@XmlElement(name = "AddRevocationInformation", namespace = AIS)
	protected AddRevocationInformationType addRevocationInformation;

	@XmlElement(name = "CertificateRequest", namespace = AIS)
	protected CertificateRequestType certificateRequest;

	@XmlElement(name = "ResponseID", namespace = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0")
	protected String responseID;

	/**
	 * The live list of additional profile URIs.
	 */
	public List<String> getAdditionalProfile() {
		// The list is created on first access so callers can add to it directly. There is no
		// setter, and an empty list writes no AdditionalProfile element.
		if (additionalProfile == null) {
			additionalProfile = new ArrayList<>();
		}
		return additionalProfile;
	}

	public UpdateSignatureInstructionType getAddOcspResponse() {
		return addOcspResponse;
	}

	public AddRevocationInformationType getAddRevocationInformation() {
		return addRevocationInformation;
	}

	public UpdateSignatureInstructionType getAddTimestamp() {
		return addTimestamp;
	}

	public CertificateRequestType getCertificateRequest() {
		return certificateRequest;
	}

	public ClaimedIdentity getClaimedIdentity() {
		return claimedIdentity;
	}

	public String getResponseID() {
		return responseID;
	}

	public void setAddOcspResponse(UpdateSignatureInstructionType value) {
		this.addOcspResponse = value;
	}

	public void setAddRevocationInformation(AddRevocationInformationType value) {
		this.addRevocationInformation = value;
	}

	public void setAddTimestamp(UpdateSignatureInstructionType value) {
		this.addTimestamp = value;
	}

	public void setCertificateRequest(CertificateRequestType value) {
		this.certificateRequest = value;
	}

	public void setClaimedIdentity(ClaimedIdentity value) {
		this.claimedIdentity = value;
	}

	public void setResponseID(String value) {
		this.responseID = value;
	}

}
