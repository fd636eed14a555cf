/*
 * Card holder's public-key certificate, linking its attribute and CA certificates, PIN info and
 * private key info.
 */
package de.obvara.security.smartcard.model;

import java.util.Set;

public interface ICardHolderCertificate extends ICardPublicKeyCertificate {

	Set<ICardAttributeCertificate> getAttributeCertificates();

	Set<ICardPublicKeyCertificate> getCACertificates();

	IPinInfo getPinInfo();

	IPrivateKeyInfo getPrivateKeyInfo();

}
