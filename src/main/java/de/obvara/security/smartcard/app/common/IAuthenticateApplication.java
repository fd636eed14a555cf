package de.obvara.security.smartcard.app.common;

/**
 * Signs with an authentication key, e.g. for a TLS client authentication.
 */
public interface IAuthenticateApplication extends ISignApplication {

}
