package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.IPinInfo;

/**
 * What a card application of a product works with: a card holder certificate (with its key and
 * PIN) or a PIN.
 */
public class CardApplicationBinding {

	private final ICardHolderCertificateInfo certificateInfo;

	private final IPinInfo pinInfo;

	/**
	 * @param certificateInfo
	 *            the certificate, or null
	 * @param pinInfo
	 *            the PIN, or null for the certificate's
	 */
	public CardApplicationBinding(ICardHolderCertificateInfo certificateInfo, IPinInfo pinInfo) {
		super();
		this.certificateInfo = certificateInfo;
		this.pinInfo = pinInfo;
	}

	public ICardHolderCertificateInfo getCertificateInfo() {
		return certificateInfo;
	}

	/**
	 * The PIN given, else the one of the certificate.
	 */
	public IPinInfo getPinInfo() {
		if (pinInfo == null && certificateInfo != null) {
			return certificateInfo.getPinInfo();
		}
		return pinInfo;
	}

}
