/*
 * Lists the certificates of the card holder bindings, each holder certificate followed by its CA
 * certificates, with duplicates dropped. Subclasses supply the holder certificates through
 * getSupportedCardHolderCertificates.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the applications reading the certificates of the bindings.
 */
public abstract class AbstractExtractCertificateApp extends CardApplicationAdapter implements
		IExtractCertificateApplication {

	protected AbstractExtractCertificateApp() {
		super();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

	@Override
	public List<ICardPublicKeyCertificate> getPublicKeyCertificates() {
		// A LinkedHashSet drops a repeated certificate and keeps first-seen order: holders H1 and
		// H2 both under CA C give H1, C, H2.
		Set<ICardPublicKeyCertificate> result = new LinkedHashSet<>();
		for (ICardHolderCertificate certificate : getSupportedCardHolderCertificates()) {
			result.add(certificate);
			result.addAll(certificate.getCACertificates());
		}
		// The set is copied into a new ArrayList, which callers can change without touching the
		// set.
		return new ArrayList<>(result);
	}

}
