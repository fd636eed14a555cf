package de.obvara.security.smartcard.card.emulator;

/**
 * An EF on an ISO7816 compliant card.
 *
 */
public class ISOCardEF extends ISOCardFile {
}
