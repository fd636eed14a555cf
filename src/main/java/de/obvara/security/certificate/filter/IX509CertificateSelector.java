package de.obvara.security.certificate.filter;

/**
 * A filter with criteria only the certificate's provider can decide: whether there is a private
 * key for the certificate, whether it can be used, and whether the certificate is trusted. A null
 * criterion means "don't care"; {@link #accept(de.obvara.security.certificate.IX509Certificate)}
 * checks only the criteria of the certificate itself.
 */
public interface IX509CertificateSelector extends IX509CertificateFilter {

	public Boolean hasPrivateKey();

	public Boolean isPrivateKeyAccessible();

	public Boolean isTrusted();

}
