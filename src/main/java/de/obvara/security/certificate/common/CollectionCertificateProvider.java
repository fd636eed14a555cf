/*
 * Serves the certificates of a collection given at construction, filtered on each lookup by a
 * CertificateFilterIterator; the containment check comes from the base class.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The certificates of a fixed collection.
 */
public class CollectionCertificateProvider extends CommonCertificateProvider {

	private final List<IX509Certificate> certificates;

	public CollectionCertificateProvider(Collection<? extends IX509Certificate> certificates) {
		super();
		// Copies the collection, so later changes to the caller's collection don't change the
		// certificates served.
		this.certificates = new ArrayList<>(certificates);
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		return new CertificateFilterIterator(certificates.iterator(), filter);
	}

}
