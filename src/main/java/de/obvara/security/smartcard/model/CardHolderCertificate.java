package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;

/**
 * The certificate of a card holder's key, with the certificates of its issuers found on the card.
 */
public class CardHolderCertificate extends CardPublicKeyCertificate implements ICardHolderCertificate {

	private final Set<ICardPublicKeyCertificate> caCertificates;

	public CardHolderCertificate(X509Certificate certificate, ICard card, ICardHolderCertificateInfo info,
			Set<ICardPublicKeyCertificate> caCertificates) {
		super(certificate, card, info);
		this.caCertificates = caCertificates;
	}

	/**
	 * None: attribute certificates are not read.
	 */
	@Override
	public Set<ICardAttributeCertificate> getAttributeCertificates() {
		return Collections.emptySet();
	}

	@Override
	public Set<ICardPublicKeyCertificate> getCACertificates() {
		return caCertificates;
	}

	@Override
	public ICardHolderCertificateInfo getInfo() {
		return (ICardHolderCertificateInfo) super.getInfo();
	}

	@Override
	public IPinInfo getPinInfo() {
		return getInfo().getPinInfo();
	}

	@Override
	public IPrivateKeyInfo getPrivateKeyInfo() {
		return getInfo().getPrivateKeyInfo();
	}

}
