/*
 * Talks to the identity provider and returns each response body as bytes: augmentToken posts a
 * JSON request carrying an ID token and a public key, and refreshToken posts a token as raw
 * octets. A status outside 2xx closes the response and becomes an IOException carrying the status,
 * the URI and the reason phrase. createAuthenticationClient derives a second client for the same
 * base URI that uses a caller-supplied SSL context. This lets TLS authentication run with
 * different key material from the regular calls.
 */
package de.obvara.security.device.bnotk.client;

import de.obvara.security.device.bnotk.client.dto.TokenAugmentationRequest;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import javax.net.ssl.SSLContext;

public class IdpClient extends CommonRemoteClient {

	private static final String PATH_AUGMENT = "/id-token/sad";

	private static final String PATH_REFRESH = "/id-token/refresh";

	public static final String DEFAULT_IDPURL = "https://login.remote-sign.example/auth/realms/RemoteSignature";

	public IdpClient() {
		super(DEFAULT_IDPURL);
	}

	public IdpClient(String baseUri) {
		super(baseUri);
	}

	@SuppressWarnings("ConstantConditions")
	public byte[] augmentToken(TokenAugmentationRequest tokenAugmentationRequest) throws IOException {
		var target = this.baseTarget().path(PATH_AUGMENT);
		var response = target.request().post(Entity.entity(tokenAugmentationRequest, MediaType.APPLICATION_JSON));
		if (response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
			return response.readEntity(byte[].class);
		} else {
			var message = "error " + response.getStatus() + " calling IDP service '" + target.getUri() + "', "
					+ response.getStatusInfo().getReasonPhrase();
			response.close();
			throw new IOException(message);
		}
	}

	public IdpAuthenticationClient createAuthenticationClient(SSLContext clientSslContext) {
		var result = new IdpAuthenticationClient(this.getBaseUri());
		// Only the hostname verifier is carried over; the SSL context is the one passed in, and
		// the new client builds its own Client lazily.
		result.setHostnameVerifier(this.getHostnameVerifier());
		result.setSslContext(clientSslContext);
		return result;
	}

	@SuppressWarnings("ConstantConditions")
	public byte[] refreshToken(byte[] basicToken) throws IOException {
		var target = baseTarget().path(PATH_REFRESH);
		var response = target.request().post(Entity.entity(basicToken, MediaType.APPLICATION_OCTET_STREAM_TYPE));
		if (response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
			return response.readEntity(byte[].class);
		} else {
			var message = "error " + response.getStatus() + " calling IDP service '" + target.getUri() + "', "
					+ response.getStatusInfo().getReasonPhrase();
			response.close();
			throw new IOException(message);
		}
	}
}
