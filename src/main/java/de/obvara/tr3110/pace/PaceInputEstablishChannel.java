package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.crypto.Secret;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;

/**
 * The input of a PACE channel establishment: the password (CAN, PIN, ...) by its PIN info and,
 * optionally, its value and the rights asked for.
 */
public class PaceInputEstablishChannel {

	private final IPinInfo pinInfo;

	private final Secret password;

	private final CertificateHolderAuthorizationTemplate chat;

	/**
	 * @param password
	 *            null to ask for it
	 * @param chat
	 *            null for none
	 */
	public PaceInputEstablishChannel(IPinInfo pinInfo, Secret password, CertificateHolderAuthorizationTemplate chat) {
		super();
		this.pinInfo = pinInfo;
		this.password = password;
		this.chat = chat;
	}

	public CertificateHolderAuthorizationTemplate getChat() {
		return chat;
	}

	public Secret getPassword() {
		return password;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

}
