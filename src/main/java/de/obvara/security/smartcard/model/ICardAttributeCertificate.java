/*
 * Card certificate that is also an X.509 attribute certificate.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509AttributeCertificate;

public interface ICardAttributeCertificate extends ICardCertificate,
		IX509AttributeCertificate {

}
