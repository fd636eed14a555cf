/*
 * Declares no members, so every behaviour is inherited from AbstractExtractCertificateApp.
 */
package de.obvara.security.smartcard.app.common;

public class GenericExtractCertificateApp extends
		AbstractExtractCertificateApp {

}
