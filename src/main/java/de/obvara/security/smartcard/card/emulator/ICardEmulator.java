package de.obvara.security.smartcard.card.emulator;

import de.obvara.security.smartcard.card.ICardTransmitter;

/**
 * A marker that makes a {@link ICardTransmitter} ready as card emulator.
 * 
 */
public interface ICardEmulator extends ICardTransmitter {
}
