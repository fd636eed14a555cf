package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * A user name with a password in a Windows domain (for NTLM).
 */
public class NTCredential extends UserPasswordCredential {

	private final String domain;

	public NTCredential(String user, Secret password, String domain) {
		super(user, password);
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

}
