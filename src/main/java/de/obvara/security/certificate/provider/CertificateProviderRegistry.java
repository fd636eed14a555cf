package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The certificate providers of the program, e.g. of the tokens and certificate stores.
 */
public class CertificateProviderRegistry {

	private static final CertificateProviderRegistry ACTIVE = new CertificateProviderRegistry();

	public static CertificateProviderRegistry get() {
		return ACTIVE;
	}

	private final List<ICertificateProvider> certificateProviders = new ArrayList<>();

	protected CertificateProviderRegistry() {
		super();
	}

	public synchronized List<ICertificateProvider> getCertificateProviders() {
		return new ArrayList<>(certificateProviders);
	}

	/**
	 * The certificate of a registered provider that issued <code>certificate</code> (its subject
	 * is the issuer and its key verifies the signature), or null; null for a self signed
	 * certificate.
	 */
	public IX509PublicKeyCertificate lookupIssuer(IX509PublicKeyCertificate certificate) {
		if (certificate.getIssuer().equals(certificate.getSubject())) {
			return null;
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setSubject(certificate.getIssuer());
		for (ICertificateProvider provider : getCertificateProviders()) {
			for (Iterator<IX509Certificate> it = provider.lookupCertificates(selector); it.hasNext();) {
				IX509PublicKeyCertificate candidate = (IX509PublicKeyCertificate) it.next();
				try {
					certificate.getX509Certificate().verify(candidate.getPublicKey());
					return candidate;
				} catch (GeneralSecurityException e) {
					// not the issuer's key
				}
			}
		}
		return null;
	}

	public synchronized void registerCertificateProvider(ICertificateProvider provider) {
		if (!certificateProviders.contains(provider)) {
			certificateProviders.add(provider);
		}
	}

}
