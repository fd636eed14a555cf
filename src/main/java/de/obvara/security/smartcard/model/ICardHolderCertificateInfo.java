/*
 * Description of a holder certificate that points at its related certificate, PIN and key
 * descriptions.
 */
package de.obvara.security.smartcard.model;

public interface ICardHolderCertificateInfo extends ICardCertificateInfo {

	ICardCertificateInfo[] getAttributeCertificateInfos();

	ICardCertificateInfo[] getCACertificateInfos();

	IPinInfo getPinInfo();

	IPrivateKeyInfo getPrivateKeyInfo();

}
