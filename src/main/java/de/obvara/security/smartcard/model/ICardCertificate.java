/*
 * X.509 certificate read from a card, linked to its card and its descriptive info.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.card.ICard;

public interface ICardCertificate extends IX509Certificate {

	ICard getCard();

	ICardCertificateInfo getInfo();

}
