package de.obvara.security.smartcard.card.emulator;

/**
 * Basic support for {@link ICardEmulator} implementations.
 *
 */
public abstract class AbstractCardEmulator
		implements
		ICardEmulator {
}
