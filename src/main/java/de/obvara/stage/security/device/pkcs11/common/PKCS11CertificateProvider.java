/*
 * Gets the PKCS#11 device provider and refreshes it, then loads the principals of every device and
 * collects their certificates. Before collecting, it drops principals whose key presence conflicts
 * with a selector's private-key flags. The list is then handed to a CertificateFilterIterator,
 * which applies the rest of the filter. If the provider cannot be created, a warning is logged and
 * the iterator is empty.
 */
package de.obvara.stage.security.device.pkcs11.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.security.device.pkcs11.device.PKCS11Principal;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The certificates on the tokens of the PKCS#11 devices (of the modules registered at the time of
 * the lookup). A certificate has a private key if the token holds it; none is trusted.
 */
public class PKCS11CertificateProvider extends CommonCertificateProvider {

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		PKCS11DeviceProvider provider;
		try {
			provider = (PKCS11DeviceProvider) DeviceTools.toDeviceProvider(PKCS11DeviceProvider.class);
		} catch (ObjectCreationException e) {
			PACKAGE.Log.log(Level.WARN, e.getMessage(), e);
			return Collections.emptyIterator();
		}
		// the devices of the modules configured now
		provider.refresh();
		// Only a selector carries the trusted and private-key flags. A plain filter sees every
		// certificate and is applied only by the iterator.
		IX509CertificateSelector selector = filter instanceof IX509CertificateSelector
				? (IX509CertificateSelector) filter
				: null;
		// Asking for trusted certificates can match nothing here, so the devices are not read at
		// all.
		if (selector != null && Boolean.TRUE.equals(selector.isTrusted())) {
			return Collections.emptyIterator();
		}
		List<IX509Certificate> certificates = new ArrayList<>();
		for (PKCS11Device device : provider.getDevices()) {
			for (PKCS11Principal principal : device.loadPrincipals()) {
				// A null flag means the selector does not care. Otherwise the principal's key
				// presence must equal the flag; for example, false drops every principal that has
				// a key.
				if (selector != null && selector.hasPrivateKey() != null
						&& selector.hasPrivateKey() != principal.hasPrivateKey()) {
					continue;
				}
				// Accessibility of the private key is judged by the same key presence as
				// hasPrivateKey.
				if (selector != null && selector.isPrivateKeyAccessible() != null
						&& selector.isPrivateKeyAccessible() != principal.hasPrivateKey()) {
					continue;
				}
				certificates.add(principal.getX509PublicKeyCertificate());
			}
		}
		// The full filter still runs over the collected list, so any selector criteria besides
		// these flags also apply.
		return new CertificateFilterIterator(certificates.iterator(), filter);
	}

}
