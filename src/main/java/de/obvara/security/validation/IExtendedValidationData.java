package de.obvara.security.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

/**
 * Data for validating a signature later: certificates, CRLs and OCSP responses.
 */
public interface IExtendedValidationData {

	public IX509PublicKeyCertificate[] getCertificates();

	public IX509CRL[] getCRLs();

	public IOCSPResponse[] getOCSPResponses();

}
