package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.collection.FilterIterator;

import java.util.Iterator;

/**
 * The certificates of a base iterator accepted by a filter (all if the filter is null).
 */
public class CertificateFilterIterator extends FilterIterator<IX509Certificate> {

	private final IX509CertificateFilter filter;

	public CertificateFilterIterator(Iterator<IX509Certificate> base, IX509CertificateFilter filter) {
		super(base);
		this.filter = filter;
	}

	@Override
	protected boolean accept(IX509Certificate certificate) {
		return filter == null || filter.accept(certificate);
	}

}
