/*
 * Extends the base request with the on-demand profile and a certificate request for a
 * distinguished name. When a step-up phone number is set, the certificate request also carries the
 * language and message, and signing goes through the sync/async client instead of the default one.
 * AisSignerFactory fills the fields before the signer is used.
 */
package de.obvara.security.device.ais.signer;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.SignRequestBuilder;
import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.tools.message.IMessageBundle;

public class AisOnDemandSigner extends AisAbstractSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_DISTINGUISHEDNAME = "distinguishedName";

	/**
	 * The mobileID keys are alternative names; the factory moves their values to the stepUp keys
	 * when those keys are absent.
	 */
	public static final String ARG_MOBILEIDLANGUAGE = "mobileIDLanguage";

	public static final String ARG_MOBILEIDMESSAGE = "mobileIDMessage";

	public static final String ARG_MOBILEIDMSISDN = "mobileIDMSISDN";

	public static final String ARG_STEPUPLANGUAGE = "stepUpLanguage";

	public static final String ARG_STEPUPMESSAGE = "stepUpMessage";

	public static final String ARG_STEPUPMSISDN = "stepUpMSISDN";

	private String distinguishedName;

	private String stepUpLanguage;

	private String stepUpMessage;

	private String stepUpMSISDN;

	public AisOnDemandSigner(AisDevice device) {
		super(device);
	}

	@Override
	protected void buildRequest(byte[] data, SignRequestBuilder builder) {
		// The base elements come first, then the on-demand additions.
		super.buildRequest(data, builder);
		// add on demand profile
		builder.withAdditionalProfileOnDemand();
		// add cert request element
		if (stepUpMSISDN == null) {
			builder.withCertificateRequest(distinguishedName);
		} else {
			builder.withCertificateRequest(distinguishedName, stepUpLanguage,
					stepUpMessage, stepUpMSISDN);
		}

	}

	@Override
	protected IDigitalSignatureService createService() {
		if (stepUpMSISDN == null) {
			// no need to do step up
			return super.createService();
		}
		return AisEnvironment.get().getSyncAsyncClient();
	}

	@Override
	public String getLabel() {
		AisEnvironment env = AisEnvironment.get();
		return Msg.getString("AisOnDemandSigner.label", //$NON-NLS-1$
				env.getServiceAddress());
	}

	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public void setStepUpLanguage(String stepUpLanguage) {
		this.stepUpLanguage = stepUpLanguage;
	}

	public void setStepUpMessage(String stepUpMessage) {
		this.stepUpMessage = stepUpMessage;
	}

	public void setStepUpMSISDN(String stepUpMSISDN) {
		this.stepUpMSISDN = stepUpMSISDN;

	}

}
