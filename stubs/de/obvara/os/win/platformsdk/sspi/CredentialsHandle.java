/*
 * Stand-in for the SSPI credentials handle (AcquireCredentialsHandle): here the JAAS subject that
 * holds the Kerberos ticket granting ticket.
 */
package de.obvara.os.win.platformsdk.sspi;

import javax.security.auth.Subject;

/**
 * The credentials of a logged on principal.
 */
public class CredentialsHandle {

	private final Subject subject;

	CredentialsHandle(Subject subject) {
		this.subject = subject;
	}

	/**
	 * Free the credentials (FreeCredentialsHandle): the tickets are dropped from the subject.
	 */
	public void dispose() {
		subject.getPrivateCredentials().clear();
	}

	Subject getSubject() {
		return subject;
	}

}
