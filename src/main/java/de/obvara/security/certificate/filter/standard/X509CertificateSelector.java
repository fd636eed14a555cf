/*
 * Matches public key certificates on optional issuer, serial number and subject, and reports a
 * private-key wish to providers; createFrom fills issuer and serial number to pin one certificate.
 * Key accessibility and trust are always reported as null, meaning don't care.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateSelector;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

/**
 * Selects public key certificates by issuer, serial number and subject, and tells the provider
 * criteria. Unset criteria are not checked.
 */
public class X509CertificateSelector implements IX509CertificateSelector {

	/**
	 * A selector for exactly <code>certificate</code> (by issuer and serial number).
	 */
	public static X509CertificateSelector createFrom(IX509PublicKeyCertificate certificate) {
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.issuer = certificate.getIssuer();
		selector.serialNumber = certificate.getSerialNumber();
		return selector;
	}

	private Boolean hasPrivateKey;

	private X500Principal issuer;

	private BigInteger serialNumber;

	private X500Principal subject;

	@Override
	public boolean accept(IX509Certificate certificate) {
		// With no criterion set, even certificates that aren't public key certificates pass.
		if (issuer == null && serialNumber == null && subject == null) {
			return true;
		}
		// Once a criterion is set, only public key certificates can match, since the compared
		// fields exist only there.
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			return false;
		}
		IX509PublicKeyCertificate pkc = (IX509PublicKeyCertificate) certificate;
		// Each set criterion must be equal; e.g. a selector from createFrom passes only a
		// certificate with the same issuer and serial number, whatever its subject.
		return (issuer == null || issuer.equals(pkc.getIssuer()))
				&& (serialNumber == null || serialNumber.equals(pkc.getSerialNumber()))
				&& (subject == null || subject.equals(pkc.getSubject()));
	}

	@Override
	public Boolean hasPrivateKey() {
		return hasPrivateKey;
	}

	@Override
	public Boolean isPrivateKeyAccessible() {
		return null;
	}

	@Override
	public Boolean isTrusted() {
		return null;
	}

	public void setHasPrivateKey(Boolean hasPrivateKey) {
		this.hasPrivateKey = hasPrivateKey;
	}

	public void setSubject(X500Principal subject) {
		this.subject = subject;
	}

}
