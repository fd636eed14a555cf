/*
 * Request body for IdpClient.augmentToken with no setters; Jackson writes both byte arrays through
 * the getters as Base64 strings.
 */
package de.obvara.security.device.bnotk.client.dto;

public class TokenAugmentationRequest {

	private byte[] idToken;

	private byte[] sadPublicKey;

	public TokenAugmentationRequest(byte[] idToken, byte[] sadPublicKey) {
		super();
		this.idToken = idToken;
		this.sadPublicKey = sadPublicKey;
	}

	public byte[] getIdToken() {
		return this.idToken;
	}

	public byte[] getSadPublicKey() {
		return this.sadPublicKey;
	}
}
