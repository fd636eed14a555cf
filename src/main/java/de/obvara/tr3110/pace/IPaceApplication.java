package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;

/**
 * PACE (password authenticated connection establishment, TR-03110) with a card: done by the card
 * terminal or natively, it ends in secure messaging for the following commands.
 */
public interface IPaceApplication extends ICardApplication {

	/**
	 * End the secure messaging of the PACE channel.
	 */
	public void destroyPaceChannel() throws CardApplicationException;

	public PaceOutputEstablishChannel establishPaceChannel(PaceInputEstablishChannel input)
			throws CardApplicationException;

	/**
	 * True if this application does PACE itself, not the card terminal.
	 */
	public boolean isNative();

	/**
	 * True if a PACE channel with the password of <code>pinInfo</code> and the rights of
	 * <code>chat</code> (null for none) is established.
	 */
	public boolean isPaceEstablished(IPinInfo pinInfo, CertificateHolderAuthorizationTemplate chat)
			throws CardApplicationException;

	public boolean supportsDestroy() throws CardApplicationException;

	/**
	 * True if the terminal authentication of the eID function can follow.
	 */
	public boolean supportsEid() throws CardApplicationException;

	/**
	 * True if the qualified signature function can follow.
	 */
	public boolean supportsESign() throws CardApplicationException;

	/**
	 * True if PACE can be done with the card.
	 */
	public boolean supportsPace() throws CardApplicationException;

}
