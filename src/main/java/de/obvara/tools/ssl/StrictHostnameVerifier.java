package de.obvara.tools.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * Accepts a host only if the server certificate names it (RFC 2818: subject alternative names,
 * else the common name; wildcards in the leftmost label).
 */
public class StrictHostnameVerifier implements HostnameVerifier {

	private final HostnameVerifier delegate = new DefaultHostnameVerifier();

	public StrictHostnameVerifier() {
		super();
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return delegate.verify(hostname, session);
	}

}
