/*
 * Exposes the X.509 certificates of the principals in a principal store as a certificate lookup. A
 * lookup first rejects filters that ask for accessible private keys or trusted certificates. It
 * then turns each principal into its certificate, tags the certificate with the principal, and
 * passes the stream through NullFilterIterator, a per-certificate check and finally the filter
 * itself. getPrincipal reads the tag back, so it finds a principal only on certificates produced
 * by lookupCertificates.
 */
package de.obvara.security.device.bnotk.device;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Collections;
import java.util.Iterator;

/**
 * Certificate provider for the certificates of the principals in a
 * {@link BNotKPrincipalStore}.
 */
public class BNotKCertificateProvider extends CommonCertificateProvider {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Keyed by the principal class name; written in createTargetObject and read by getPrincipal.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute(BNotKPrincipal.class.getName());

	public static BNotKPrincipal getPrincipal(IX509Certificate certificate) {
		return (BNotKPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
	}

	private final BNotKPrincipalStore principalStore;

	public BNotKCertificateProvider(BNotKPrincipalStore principalStore) {
		super();
		this.principalStore = principalStore;
	}

	protected boolean accept(IX509Certificate certificate, final IX509CertificateFilter pFilter) {
		// Accepts every certificate, so matching against the filter is left entirely to the
		// CertificateFilterIterator at the end of lookupCertificates.
		return true;
	}

	protected boolean accept(IX509CertificateFilter filter) {
		// Boolean.TRUE.equals treats an unset (null) criterion as no restriction; for example a
		// selector whose isTrusted() is true makes this return false, and lookupCertificates
		// returns an empty iterator.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;

			if (Boolean.TRUE.equals(selector.hasPrivateKey())) {
			}

			// private keys are never accessible
			if (Boolean.TRUE.equals(selector.isPrivateKeyAccessible())) {
				return false;
			}

			// only with untrusted certificates
			if (Boolean.TRUE.equals(selector.isTrusted())) {
				return false;
			}
		}
		return true;
	}

	public String getLabel() {
		return "BNotK";
	}

	public BNotKPrincipalStore getPrincipalStore() {
		return this.principalStore;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(final IX509CertificateFilter filter) {
		if (!accept(filter)) {
			return Collections.emptyIterator();
		}
		// The store is asked for all principals; narrowing happens only on the resulting
		// certificates.
		Iterator<BNotKPrincipal> rawIterator = getPrincipalStore().lookupPrincipals(principal -> true);
		ConversionIterator<BNotKPrincipal, IX509Certificate> pass1Iterator = new ConversionIterator<BNotKPrincipal, IX509Certificate>(rawIterator) {
			@Override
			protected IX509Certificate createTargetObject(BNotKPrincipal principal) {
				IX509Certificate x509 = principal.getX509PublicKeyCertificate();
				// A principal without a certificate becomes null here and is handed to the
				// NullFilterIterator in the next stage.
				if (x509 == null) {
					return null;
				}
				// set attribute for faster de-coding in higher levels
				x509.setAttribute(ATTR_PRINCIPAL, principal);
				return x509;
			}
		};
		NullFilterIterator<IX509Certificate> pass2Iterator = new NullFilterIterator<IX509Certificate>(pass1Iterator);
		FilterIterator<IX509Certificate> pass3Iterator = new FilterIterator<IX509Certificate>(pass2Iterator) {
			@Override
			protected boolean accept(IX509Certificate certificate) {
				return BNotKCertificateProvider.this.accept(certificate, filter);
			}
		};

		return new CertificateFilterIterator(pass3Iterator, filter);

	}

}
