/*
 * Wraps an X509Certificate read from a card together with the card it came from and its configured
 * description, handing the certificate itself to the JDK-based superclass.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.common.JDKX509PublicKeyCertificate;
import de.obvara.security.smartcard.card.ICard;

import java.security.cert.X509Certificate;

/**
 * A public key certificate read from a card file.
 */
public class CardPublicKeyCertificate extends JDKX509PublicKeyCertificate implements ICardPublicKeyCertificate {

	private final ICard card;

	private final ICardCertificateInfo info;

	/**
	 * The card and info are stored as given, with no null checks.
	 */
	public CardPublicKeyCertificate(X509Certificate certificate, ICard card, ICardCertificateInfo info) {
		super(certificate);
		this.card = card;
		this.info = info;
	}

	@Override
	public ICard getCard() {
		return card;
	}

	@Override
	public ICardCertificateInfo getInfo() {
		return info;
	}

}
