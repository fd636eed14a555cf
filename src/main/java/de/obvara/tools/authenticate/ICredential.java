package de.obvara.tools.authenticate;

/**
 * A credential that proves an identity, e.g. a user name with a password.
 */
public interface ICredential {

}
