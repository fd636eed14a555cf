package de.obvara.security.smartcard.card;

/**
 * Sends command APDUs to a card and returns its responses.
 */
public interface ICardTransmitter {

	public ResponseAPDU transmit(RequestAPDU request) throws CardException;

}
