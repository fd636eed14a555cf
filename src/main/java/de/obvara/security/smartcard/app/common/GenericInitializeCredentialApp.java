/*
 * Declares no members, so every behaviour is inherited from AbstractInitializeCredentialApp.
 */
package de.obvara.security.smartcard.app.common;

public class GenericInitializeCredentialApp extends
		AbstractInitializeCredentialApp {

}
