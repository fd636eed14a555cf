package de.obvara.security.smartcard.card.emulator;

/**
 * A DF on an ISO7816 compliant card.
 *
 */
public class ISOCardDF extends ISOCardFile {
}
