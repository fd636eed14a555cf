package de.obvara.stage.security.device.pkcs11.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.tools.collection.ListTools;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * SEC2: the PKCS#11 certificate provider, registered like PKCS11Environment.install does, lists
 * the certificates on the token (PKCS11Environment itself still waits for the certificate store).
 */
class PKCS11CertificateProviderTest {

	@Test
	void registeredProviderListsTheTokenCertificates() throws Exception {
		SoftHsmToken.getDevice();
		PKCS11CertificateProvider provider = new PKCS11CertificateProvider();
		CertificateProviderRegistry.get().registerCertificateProvider(provider);

		ICertificateProvider registered = CertificateProviderRegistry.get().getCertificateProviders().stream()
				.filter(p -> p instanceof PKCS11CertificateProvider).findFirst().orElseThrow();
		// the two lookups of CertificateProviderGroupNode: with and without private key
		X509CertificateSelector withKey = new X509CertificateSelector();
		withKey.setHasPrivateKey(true);
		List<IX509Certificate> keys = ListTools.toList(registered.lookupCertificates(withKey));
		X509CertificateSelector withoutKey = new X509CertificateSelector();
		withoutKey.setHasPrivateKey(false);
		List<IX509Certificate> others = ListTools.toList(registered.lookupCertificates(withoutKey));

		assertEquals(1, keys.size());
		assertEquals(SoftHsmToken.getCertificate(), ((IX509PublicKeyCertificate) keys.get(0)).getX509Certificate());
		assertTrue(others.isEmpty());
		assertTrue(registered.containsCertificate(keys.get(0)));
	}

}
