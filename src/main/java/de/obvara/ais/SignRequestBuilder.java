package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.AddRevocationInformationType;
import ch.dorvovex.ais._1_0.schema.CertificateRequestType;
import ch.dorvovex.ais._1_0.schema.PhoneType;
import ch.dorvovex.ais._1_0.schema.StepUpAuthorisationType;

import java.util.UUID;

import oasis.names.tc.dss._1_0.core.schema.ClaimedIdentity;
import oasis.names.tc.dss._1_0.core.schema.DigestMethod;
import oasis.names.tc.dss._1_0.core.schema.DocumentHash;
import oasis.names.tc.dss._1_0.core.schema.InputDocuments;
import oasis.names.tc.dss._1_0.core.schema.OptionalInputs;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.UpdateSignatureInstructionType;

/**
 * Builds a SignRequest to the remote signing service step by step.
 */
public class SignRequestBuilder {

	/**
	 * The additional profile of a signature with a certificate issued on demand.
	 */
	public static final String ADDITIONAL_PROFILE_ON_DEMAND = "http://ais.dorvovex.ch/1.0/profiles/ondemandcertificate"; //$NON-NLS-1$

	/**
	 * The profile of the service's requests.
	 */
	public static final String PROFILE = "http://ais.dorvovex.ch/1.0"; //$NON-NLS-1$

	private final SignRequest request = new SignRequest();

	public SignRequestBuilder() {
		super();
		request.setOptionalInputs(new OptionalInputs());
		request.setInputDocuments(new InputDocuments());
	}

	public SignRequest getBaseRequest() {
		return request;
	}

	public SignRequestBuilder withAddOcspResponse(String type) {
		UpdateSignatureInstructionType instruction = new UpdateSignatureInstructionType();
		instruction.setType(type);
		request.getOptionalInputs().setAddOcspResponse(instruction);
		return this;
	}

	public SignRequestBuilder withAdditionalProfileOnDemand() {
		request.getOptionalInputs().getAdditionalProfile().add(ADDITIONAL_PROFILE_ON_DEMAND);
		return this;
	}

	public SignRequestBuilder withAddRevocationInformation(String type) {
		AddRevocationInformationType instruction = new AddRevocationInformationType();
		instruction.setType(type);
		request.getOptionalInputs().setAddRevocationInformation(instruction);
		return this;
	}

	public SignRequestBuilder withAddTimestamp(String type) {
		UpdateSignatureInstructionType instruction = new UpdateSignatureInstructionType();
		instruction.setType(type);
		request.getOptionalInputs().setAddTimestamp(instruction);
		return this;
	}

	public SignRequestBuilder withCertificateRequest(String distinguishedName) {
		CertificateRequestType certificateRequest = new CertificateRequestType();
		certificateRequest.setDistinguishedName(distinguishedName);
		request.getOptionalInputs().setCertificateRequest(certificateRequest);
		return this;
	}

	/**
	 * Ask for a certificate for <code>distinguishedName</code> that the owner of the phone number
	 * <code>msisdn</code> confirms after being shown <code>message</code> in
	 * <code>language</code>.
	 */
	public SignRequestBuilder withCertificateRequest(String distinguishedName, String language, String message,
			String msisdn) {
		withCertificateRequest(distinguishedName);
		PhoneType phone = new PhoneType();
		phone.setMSISDN(msisdn);
		phone.setMessage(message);
		phone.setLanguage(language);
		StepUpAuthorisationType stepUp = new StepUpAuthorisationType();
		stepUp.setPhone(phone);
		request.getOptionalInputs().getCertificateRequest().setStepUpAuthorisation(stepUp);
		return this;
	}

	/**
	 * Sign in as "customer:keyEntity", or as customer alone without a key entity.
	 */
	public SignRequestBuilder withClaimedIdentity(String customer, String keyEntity) {
		ClaimedIdentity identity = new ClaimedIdentity();
		identity.setName(keyEntity == null ? customer : customer + ":" + keyEntity); //$NON-NLS-1$
		request.getOptionalInputs().setClaimedIdentity(identity);
		return this;
	}

	/**
	 * Add the hash <code>value</code> of a document, computed with the XML Signature digest method
	 * <code>digestMethod</code>.
	 */
	public SignRequestBuilder withDocumentHash(String digestMethod, byte[] value) {
		DocumentHash hash = new DocumentHash();
		DigestMethod method = new DigestMethod();
		method.setAlgorithm(digestMethod);
		hash.setDigestMethod(method);
		hash.setDigestValue(value);
		request.getInputDocuments().getDocumentHash().add(hash);
		return this;
	}

	/**
	 * Set the service's profile and a new request id.
	 */
	public SignRequestBuilder withDorvovexProfile() {
		request.setProfile(PROFILE);
		request.setRequestID(UUID.randomUUID().toString());
		return this;
	}

}
