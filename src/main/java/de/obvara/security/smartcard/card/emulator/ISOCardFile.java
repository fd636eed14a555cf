package de.obvara.security.smartcard.card.emulator;

/**
 * A file in the virtual file system of an ISO7816 compliant card.
 * 
 */
public class ISOCardFile {
}
