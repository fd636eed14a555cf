/*
 * Extends a card application with card holder certificates: the supported ones, a current one set
 * and read through a getter and setter pair, the authentication PIN info and a restriction count.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Collection;

public interface ICardHolderApplication extends ICardApplication {

	public IPinInfo getAuthenticationPinInfo();

	public ICardHolderCertificate getCardHolderCertificate();
	
	public int getRestrictionCount();

	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates();

	public void setCardHolderCertificate(
			ICardHolderCertificate cardHolderCertificate);

}
