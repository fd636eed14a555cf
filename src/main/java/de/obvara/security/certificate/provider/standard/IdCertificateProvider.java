/*
 * Collects on each lookup the certificates of every principal of every device of each registered
 * device provider, tags each certificate with its principal as an attribute, then filters the
 * list. A selector whose provider criteria rule these certificates out gets an empty iterator
 * without any device being asked. getPrincipal reads the tag back from a certificate a lookup has
 * returned.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.attribute.Attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The identity certificates: the certificates of the principals (the keys) of all devices of the
 * registered device providers. Each certificate carries its principal, see
 * {@link #getPrincipal(IX509Certificate)}.
 */
public class IdCertificateProvider extends CommonCertificateProvider {

	private static final IdCertificateProvider ACTIVE = new IdCertificateProvider();

	/**
	 * Attribute key under which each certificate carries its principal.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute(IPrincipal.class.getName());

	public static IdCertificateProvider get() {
		return ACTIVE;
	}

	/**
	 * The principal a certificate of this provider belongs to, or null.
	 */
	public static IPrincipal getPrincipal(IX509Certificate certificate) {
		return (IPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
	}

	protected IdCertificateProvider() {
		super();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			// all certificates here have a usable private key and are not trusted
			if (Boolean.FALSE.equals(selector.hasPrivateKey())
					|| Boolean.FALSE.equals(selector.isPrivateKeyAccessible())
					|| Boolean.TRUE.equals(selector.isTrusted())) {
				return Collections.emptyIterator();
			}
		}
		// Built anew on each call, so devices or keys added since the last lookup appear at once.
		List<IX509Certificate> certificates = new ArrayList<>();
		for (CommonDeviceProvider<?, ?> provider : DeviceProviderRegistry.get().getDeviceProviders()) {
			for (IDevice device : provider.getDevices()) {
				for (Iterator<IPrincipal> it = device.listPrincipals(null); it.hasNext();) {
					IPrincipal principal = it.next();
					IX509PublicKeyCertificate certificate = principal.getX509PublicKeyCertificate();
					if (certificate != null) {
						// Sets the tag before filtering, so getPrincipal works on every
						// certificate the iterator yields.
						certificate.setAttribute(ATTR_PRINCIPAL, principal);
						certificates.add(certificate);
					}
				}
			}
		}
		// Filtering happens as the caller iterates; a selector that passed the check above still
		// filters by its own accept.
		return new CertificateFilterIterator(certificates.iterator(), filter);
	}

}
