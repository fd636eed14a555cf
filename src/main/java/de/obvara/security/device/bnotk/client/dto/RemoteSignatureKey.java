/*
 * Mutable holder pairing an X.509 certificate with a key id string;
 * RemoteSignatureKeyJson.toRemoteSignatureKey fills it through the two-argument constructor.
 */
package de.obvara.security.device.bnotk.client.dto;

import java.security.cert.X509Certificate;

public class RemoteSignatureKey {

	X509Certificate certificate;

	String keyId;

	public RemoteSignatureKey() {
		super();
	}

	public RemoteSignatureKey(X509Certificate certificate, String keyId) {
		super();
		this.certificate = certificate;
		this.keyId = keyId;
	}

	public X509Certificate getCertificate() {
		return this.certificate;
	}

	public String getKeyId() {
		return this.keyId;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

}
