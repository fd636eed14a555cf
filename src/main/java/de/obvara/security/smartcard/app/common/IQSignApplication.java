package de.obvara.security.smartcard.app.common;

/**
 * Creates qualified signatures (the key of a non-repudiation certificate).
 */
public interface IQSignApplication extends ISignApplication {

}
