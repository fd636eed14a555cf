/*
 * Builds a static or on-demand signer from an argument set. basicCreateApp reads the mode, creates
 * the matching signer for the device, sets its signature label, and then applies the shared flags
 * and key entity; for on-demand it also applies the distinguished name and the step-up values. The
 * step-up getters accept stepUp or mobileID keys. If only the mobileID key is present, they move
 * its value to the stepUp key, which changes the caller's argv.
 */
package de.obvara.security.device.ais.signer;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class AisSignerFactory
		extends
		CommonSecurityApplicationFactory<AisDevice, AisAbstractSigner> {

	private static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected AisAbstractSigner basicCreateApp(IArgs argv)
			throws ObjectCreationException {
		// The mode picks the signer, static if it is missing. Any other value yields null.
		String mode = ArgTools.getString(argv, AisAbstractSigner.ARG_MODE, AisAbstractSigner.ARGV_MODE_STATIC);
		// For example, a missing mode gives "static" and a static signer, "onDemand" gives an
		// on-demand signer, and any other value falls through to null.
		if (AisAbstractSigner.ARGV_MODE_STATIC.equals(mode)) {
			AisStaticSigner signer = new AisStaticSigner(getDevice());
			signer.setSignatureLabel(ArgTools.getString(argv,
					"signatureLabel", "")); //$NON-NLS-1$
			configureSignerStatic(signer, argv);
			return signer;
		}
		if (AisAbstractSigner.ARGV_MODE_ON_DEMAND.equals(mode)) {
			AisOnDemandSigner signer = new AisOnDemandSigner(getDevice());
			signer.setSignatureLabel(ArgTools.getString(argv,
					"signatureLabel", "")); //$NON-NLS-1$
			configureSignerOnDemand(signer, argv);
			return signer;
		}
		return null;

	}

	/**
	 * The flags default to false, and keyEntity may end up null.
	 */
	protected void configureSigner(AisAbstractSigner application, IArgs argv) {
		application.setAddOcspResponse(isAddOcspResponse(argv));
		application.setAddRevocationInformation(isAddRevocationInformation(argv));
		application.setAddTimestamp(isAddTimestamp(argv));
		application.setKeyEntity(getKeyEntity(argv));
	}

	protected void configureSignerOnDemand(AisOnDemandSigner application,
			IArgs argv) {
		configureSigner(application, argv);
		// The distinguished name is read first and is required, so a missing one throws before any
		// step-up value is checked.
		application.setDistinguishedName(getDistinguishedName(argv));
		application.setStepUpLanguage(getStepUpLanguage(argv));
		application.setStepUpMessage(getStepUpMessage(argv));
		application.setStepUpMSISDN(getStepUpMSISDN(argv));
	}

	protected void configureSignerStatic(AisStaticSigner application, IArgs argv) {
		configureSigner(application, argv);
	}

	protected String getDistinguishedName(IArgs argv) {
		String name = ArgTools.getString(argv,
				AisOnDemandSigner.ARG_DISTINGUISHEDNAME, null);
		if (name == null) {
			throw new IllegalStateException(Msg.getString(
					"AisAbstractDigestSigner.errorArgInvalid", //$NON-NLS-1$
					AisOnDemandSigner.ARG_DISTINGUISHEDNAME));
		}
		return name;
	}

	protected String getKeyEntity(IArgs argv) {
		return ArgTools.getString(argv, AisAbstractSigner.ARG_KEYENTITY, null);
	}

	@Override
	public Class<AisAbstractSigner> getResultType() {
		return AisAbstractSigner.class;
	}

	protected String getStepUpLanguage(IArgs argv) {
		String lang = ArgTools.getString(argv,
				AisOnDemandSigner.ARG_STEPUPLANGUAGE, null);
		if (lang == null) {
			lang = ArgTools.getString(argv,
					AisOnDemandSigner.ARG_MOBILEIDLANGUAGE, null);
			if (lang != null) {
				argv.undefine(AisOnDemandSigner.ARG_MOBILEIDLANGUAGE);
				argv.put(AisOnDemandSigner.ARG_STEPUPLANGUAGE, lang);
			}
		}
		// Language must be present exactly when a phone number is. For example, a phone number
		// with no language gives false ^ true = true and throws, while both being absent gives
		// true ^ true = false and passes. This call also moves a mobileID phone number to its
		// stepUp key.
		if ((getStepUpMSISDN(argv) == null) ^ (lang == null)) {
			throw new IllegalStateException(Msg.getString(
					"AisAbstractDigestSigner.errorArgInvalid", //$NON-NLS-1$
					AisOnDemandSigner.ARG_STEPUPLANGUAGE));
		}
		return lang;
	}

	protected String getStepUpMessage(IArgs argv) {
		String message = ArgTools.getString(argv,
				AisOnDemandSigner.ARG_STEPUPMESSAGE, null);
		if (message == null) {
			message = ArgTools.getString(argv,
					AisOnDemandSigner.ARG_MOBILEIDMESSAGE, null);
			if (message != null) {
				argv.undefine(AisOnDemandSigner.ARG_MOBILEIDMESSAGE);
				argv.put(AisOnDemandSigner.ARG_STEPUPMESSAGE, message);
			}
		}
		// Same rule as for the language: a message is required if and only if a phone number is
		// set.
		if ((getStepUpMSISDN(argv) == null) ^ (message == null)) {
			throw new IllegalStateException(Msg.getString(
					"AisAbstractDigestSigner.errorArgInvalid", //$NON-NLS-1$
					AisOnDemandSigner.ARG_STEPUPMESSAGE));
		}
		return message;
	}

	/**
	 * Returns null when neither key is present; otherwise a mobileID value is moved to the stepUp
	 * key in argv.
	 */
	protected String getStepUpMSISDN(IArgs argv) {
		String msisdn = ArgTools.getString(argv,
				AisOnDemandSigner.ARG_STEPUPMSISDN, null);
		if (msisdn == null) {
			msisdn = ArgTools.getString(argv,
					AisOnDemandSigner.ARG_MOBILEIDMSISDN, null);
			if (msisdn != null) {
				argv.undefine(AisOnDemandSigner.ARG_MOBILEIDMSISDN);
				argv.put(AisOnDemandSigner.ARG_STEPUPMSISDN, msisdn);
			}
		}
		return msisdn;
	}

	protected boolean isAddOcspResponse(IArgs argv) {
		return ArgTools.getBool(argv, AisAbstractSigner.ARG_ADDOCSPRESPONSE,
				false);
	}

	protected boolean isAddRevocationInformation(IArgs argv) {
		return ArgTools.getBool(argv,
				AisAbstractSigner.ARG_ADDREVOCATIONINFORMATION, false);
	}

	protected boolean isAddTimestamp(IArgs argv) {
		return ArgTools.getBool(argv, AisAbstractSigner.ARG_ADDTIMESTAMP, false);
	}

}
