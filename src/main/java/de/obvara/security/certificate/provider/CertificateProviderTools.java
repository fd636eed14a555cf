package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * Looks up certificates by an identifier: a certificate filter, a certificate, or the
 * {@link CertificateTools#getUniqueIdentifier(IX509PublicKeyCertificate) unique identifier} of a
 * certificate; null stands for all certificates.
 */
public class CertificateProviderTools {

	/**
	 * The first certificate of <code>provider</code> matching the identifier in the argument
	 * <code>name</code>; null if the argument is not set or nothing matches.
	 *
	 * @throws ObjectCreationException
	 *             if the argument holds no identifier
	 */
	public static IX509Certificate getCertificate(IArgs args, String name, ICertificateProvider provider)
			throws ObjectCreationException {
		Object identifier = ArgTools.getObject(args, name, null);
		if (identifier == null) {
			return null;
		}
		Iterator<IX509Certificate> it = lookupCertificates(provider, identifier);
		return it.hasNext() ? it.next() : null;
	}

	/**
	 * The certificates of <code>provider</code> matching <code>identifier</code>.
	 *
	 * @throws ObjectCreationException
	 *             if <code>identifier</code> is of no known kind
	 */
	public static Iterator<IX509Certificate> lookupCertificates(ICertificateProvider provider, Object identifier)
			throws ObjectCreationException {
		return provider.lookupCertificates(toFilter(identifier));
	}

	private static IX509CertificateFilter toFilter(Object identifier) throws ObjectCreationException {
		if (identifier == null) {
			return AllCertificateFilter.UNIQUE;
		}
		if (identifier instanceof IX509CertificateFilter) {
			return (IX509CertificateFilter) identifier;
		}
		if (identifier instanceof IX509PublicKeyCertificate) {
			return X509CertificateSelector.createFrom((IX509PublicKeyCertificate) identifier);
		}
		if (identifier instanceof String) {
			return certificate -> certificate instanceof IX509PublicKeyCertificate && identifier
					.equals(CertificateTools.getUniqueIdentifier((IX509PublicKeyCertificate) certificate));
		}
		throw new ObjectCreationException("no certificate identifier: " + identifier); //$NON-NLS-1$
	}

	private CertificateProviderTools() {
	}

}
