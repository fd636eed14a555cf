/*
 * Declares no members, so every behaviour is inherited from AbstractChangeCredentialApp.
 */
package de.obvara.security.smartcard.app.common;

public class GenericChangeCredentialApp extends AbstractChangeCredentialApp {

}
