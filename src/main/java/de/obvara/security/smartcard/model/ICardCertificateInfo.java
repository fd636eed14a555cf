/*
 * Describes where a certificate sits on the card, along with its id and usage. relocate yields
 * info for another file selector.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

public interface ICardCertificateInfo {

	CertificateUsage getCertificateUsage();

	String getId();

	CardFileSelector getSelector();

	ICardCertificateInfo relocate(CardFileSelector selector);
}
