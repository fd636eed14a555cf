package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.TaggedAttribute;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collection;

public class CardApplicationTools {
	private static Attribute ATTR_CARDHOLDERCERTIFICATES = new Attribute(
			"cardHolderCertificates");

	private static final IMessageBundle Msg = PACKAGE.Messages;
		
	/**
	 * card and pinInfo are dereferenced at once and must be non-null.
	 */
	public static IMessage getAuthenticationPrompt(ICard card, IPinInfo pinInfo,
			IX509PublicKeyCertificate certificate, boolean userPresence) {

		String cardTerminalName = card.getCardTerminal().getName();
		String pinName = pinInfo.getLabel();

		// Without a certificate only the terminal and PIN names fill the prompt. userPresence
		// picks the SPE wording over the GUI wording.
		if (certificate == null) {
			if (userPresence) {
				return Msg.getMessage(
						"CardApplicationTools.authenticationPromptSPEPlain",
						cardTerminalName, pinName);
			}
			return Msg.getMessage(
					"CardApplicationTools.authenticationPromptGUIPlain",
					cardTerminalName, pinName);
		}

		String certificateName = CertificateTools.getSubjectLabel(certificate);
		String certificateUsage = CertificateTools.getUsageLabel(certificate);
		String certificateRestrictions = CertificateTools
				.getRestrictionLabel(certificate);

		// Same SPE/GUI choice, with three extra arguments describing the certificate.
		if (userPresence) {
			return Msg.getMessage(
					"CardApplicationTools.authenticationPromptSPECertificate",
					cardTerminalName, pinName, certificateName, certificateUsage,
					certificateRestrictions);
		}
		return Msg.getMessage(
				"CardApplicationTools.authenticationPromptGUICertificate",
				cardTerminalName, pinName, certificateName, certificateUsage,
				certificateRestrictions);
	}

	/**
	 * Try to get the card holder certificate infos for an application type from
	 * the given card.
	 * <p>
	 * The result is taken from a session cache attribute if available. If not,
	 * the information is queried from the card and added to the cache for further
	 * use.
	 * 
	 * @param card
	 *          The card to query the certificate infos from.
	 * @param cardApplicationType
	 *          The application subtype to be used for cache access.
	 * @param cardConnection
	 *          The currently opened connection to the card. If this is null and
	 *          no cached value is available, an exception is thrown.
	 * @return A collection of supported card holder certificates.
	 * @throws CardApplicationException
	 */
	@SuppressWarnings("unchecked")
	synchronized static public <T extends ICardApplication> Collection<ICardHolderCertificate> getCardHolderCertificates(
			ICard card, Class<T> cardApplicationType, ICardConnection cardConnection)
			throws CardApplicationException {

		Collection<ICardHolderCertificate> certificates;
		// The cache key combines the attribute with the application type. Plain and qualified sign
		// applications are therefore cached separately on the same card.
		TaggedAttribute taggedAttribute = new TaggedAttribute(
				ATTR_CARDHOLDERCERTIFICATES, cardApplicationType);
		certificates = (Collection<ICardHolderCertificate>) card
				.getAttribute(taggedAttribute);
		// A cached hit needs no connection. The method is static synchronized, so lookups for all
		// cards run one at a time.
		if (certificates != null) {
			return certificates;
		}
		if (cardConnection == null) {
			throw new CardApplicationException(
					"card holder certificates not available");
		}
		ICardProduct cardProduct = CardProductTools.getCardProduct(cardConnection);
		// The created application must implement ICardHolderApplication, otherwise a
		// ClassCastException is thrown.
		ICardHolderApplication application = (ICardHolderApplication) cardProduct
				.createCardApplication(cardConnection, cardApplicationType);
		certificates = application.getSupportedCardHolderCertificates();
		// If the application returns null, nothing usable is cached and the next call queries the
		// card again.
		card.setAttribute(taggedAttribute, certificates);
		return certificates;
	}

	static public Class<? extends ISignApplication> getSignApplicationType(
			boolean qualified) {
		if (qualified) {
			return IQSignApplication.class;
		}
		return ISignApplication.class;
	}

	static public Class<? extends ICardApplication> getSignApplicationType(
			CertificateUsage certificateUsage) {
		// A null usage falls back to the plain sign application type.
		if ((certificateUsage != null) && certificateUsage.isSignatureWithNonRepudiation()) {
			return IQSignApplication.class;
		}
		return ISignApplication.class;
	}

	private CardApplicationTools() {
		super();
	}
}
