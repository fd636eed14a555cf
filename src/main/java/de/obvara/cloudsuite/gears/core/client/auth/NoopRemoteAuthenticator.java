/*
 * Shared authenticator that sends requests without any credentials.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

public class NoopRemoteAuthenticator extends CommonAuthenticator {

	public static final NoopRemoteAuthenticator INSTANCE = new NoopRemoteAuthenticator();

}
