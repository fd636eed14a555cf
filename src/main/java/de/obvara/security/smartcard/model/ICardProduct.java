package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A kind of card identified in a reader: its operating system, its files, PINs and keys and
 * the applications it offers. The status words of its responses are checked by its operating
 * system.
 */
public interface ICardProduct extends ICardApplicationFactory, IResponseValidator {

	ICardInfo getCardInfo();

	ICardOperatingSystem getCardOperatingSystem();

	/**
	 * The issuer of the cards, e.g. a bank or an authority.
	 */
	String getIssuer();

	String getName();

	/**
	 * The number of signatures of a qualified signature application per PIN entry (-1: no
	 * limit).
	 */
	int getQSigRestriction(ICardConnection connection) throws CardApplicationException;

	/**
	 * True if the product holds several independently configured cards.
	 */
	boolean isMulticard();

}
