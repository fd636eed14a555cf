package de.obvara.tools.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name, whatever the server certificate names. It switches off the host name
 * check: use it only where the user chose so explicitly.
 */
public class AcceptAllHostnameVerifier implements HostnameVerifier {

	public AcceptAllHostnameVerifier() {
		super();
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
