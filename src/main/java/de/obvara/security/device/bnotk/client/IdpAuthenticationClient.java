/*
 * Calls the identity provider's TLS authentication endpoint with a GET and returns the raw
 * response body as bytes. Whatever SSL context is set on the instance is used for the TLS
 * handshake.
 */
package de.obvara.security.device.bnotk.client;

import jakarta.ws.rs.core.Response;

import java.io.IOException;

public class IdpAuthenticationClient extends CommonRemoteClient {

	private static final String PATH_AUTHENTICATE = "/auth/tls";

	public IdpAuthenticationClient(String baseUri) {
		super(baseUri);
	}

	@SuppressWarnings("ConstantConditions")
	public byte[] authenticate() throws IOException {
		var target = baseTarget().path(PATH_AUTHENTICATE);
		var request = target.request();
		try {
			var response = request.get();
			if (response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				return response.readEntity(byte[].class);
			} else {
				var message = "error " + response.getStatus() + " calling service '" + target.getUri() + "', "
						+ response.getStatusInfo().getReasonPhrase();
				response.close();
				throw new IOException(message);
			}
		} catch (RuntimeException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
