package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;

import java.util.List;

/**
 * Reads the certificates of a card.
 */
public interface IExtractCertificateApplication extends ICardApplication {

	/**
	 * The card holder certificates and the CA certificates with them.
	 */
	List<ICardPublicKeyCertificate> getPublicKeyCertificates();

}
