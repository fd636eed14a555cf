/*
 * Lists the principals behind the public key certificates held by a smartcard application.
 * loadPrincipals takes the card application's certificates and has the device turn each one into a
 * principal, dropping nulls. The reader is valid only while its card application is, and disposing
 * it closes the card connection. Its label, also used as toString, is the card terminal's name.
 */
package de.obvara.security.device.smartcard.app.management;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.management.CommonPrincipalReader;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SmartcardPrincipalReader extends CommonPrincipalReader {
	private final IExtractCertificateApplication cardApplication;

	/**
	 * Filled on the first getLabel call and reused afterwards.
	 */
	private String label;

	public SmartcardPrincipalReader(SmartcardDevice device,
			IExtractCertificateApplication cardApplication) {
		super(device);
		this.cardApplication = cardApplication;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (getCardApplication() != null) {
			try {
				// CardException on close is ignored so disposal always finishes.
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
				// ignore
			}
		}
	}

	protected IPrincipal createPrincipal(ICardPublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	protected IExtractCertificateApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	public SmartcardDevice getDevice() {
		return (SmartcardDevice) super.getDevice();
	}

	public String getLabel() {
		// The terminal name is fetched only once; later terminal changes do not update the label.
		if (label == null) {
			StringBuilder b = new StringBuilder();
			b.append(getCardApplication().getCardConnection().getCardTerminal()
					.getName());
			label = b.toString();
		}
		return label;
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (getCardApplication() != null && getCardApplication().isValid()) {
			return true;
		} else {
			return false;
		}
	}

	protected List<ICardPublicKeyCertificate> loadCertificates(
			ICardApplication application) {
		// The argument must implement IExtractCertificateApplication, otherwise the cast throws
		// ClassCastException.
		return ((IExtractCertificateApplication) application)
				.getPublicKeyCertificates();

	}

	@Override
	public Iterator<IPrincipal> loadPrincipals()
			throws SecurityApplicationException {
		return loadPrincipals(getCardApplication()).iterator();
	}

	protected List<IPrincipal> loadPrincipals(ICardApplication application) {
		List<ICardPublicKeyCertificate> certificates = loadCertificates(application);
		// A null or empty certificate list gives an immutable empty list instead of a new
		// ArrayList.
		if (certificates == null || certificates.isEmpty()) {
			return Collections.emptyList();
		}
		List<IPrincipal> result = new ArrayList<IPrincipal>();
		for (ICardPublicKeyCertificate certificate : certificates) {
			IPrincipal principal = createPrincipal(certificate);
			// Certificates the device cannot map to a principal are skipped, so the result may
			// hold fewer entries than certificates.
			if (principal != null) {
				result.add(principal);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
