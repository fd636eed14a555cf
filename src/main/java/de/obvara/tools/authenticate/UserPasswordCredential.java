/*
 * A user name paired with a password Secret in final fields; toString shows only the user, so
 * logging a credential leaves the password out.
 */
package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * A user name with a password.
 */
public class UserPasswordCredential implements ICredential {

	private final String user;

	private final Secret password;

	public UserPasswordCredential(String user, Secret password) {
		super();
		this.user = user;
		this.password = password;
	}

	public Secret getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	@Override
	public String toString() {
		return "credential of " + user; //$NON-NLS-1$
	}

}
