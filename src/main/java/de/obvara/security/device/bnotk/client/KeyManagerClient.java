/*
 * Lists the certificates the key manager holds for the remote signature application, sending a
 * bearer token. It maps the JSON array reply to RemoteSignatureKeyJson objects and raises an
 * IOException for any status outside 2xx.
 */
package de.obvara.security.device.bnotk.client;

import de.obvara.security.device.bnotk.client.dto.RemoteSignatureKeyJson;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

public class KeyManagerClient extends CommonRemoteClient {

	private static final String APPLICATION_REMOTE_SIGNATURE = "RemoteSignature";

	private static final String PARAM_APPLICATION = "application";

	private static final String PATH_CERTIFICATES = "/api/resources/certificates";

	public static final String DEFAULT_KEYMANAGERURL = "https://eid.remote-sign.example/KeyManager";

	public KeyManagerClient() {
		super(DEFAULT_KEYMANAGERURL);
	}

	public KeyManagerClient(String baseUri) {
		super(baseUri);
	}

	public List<RemoteSignatureKeyJson> listKeys(byte[] basicToken) throws IOException {
		// Produces a query such as /api/resources/certificates?application=RemoteSignature under
		// the base URI.
		var target = baseTarget().path(PATH_CERTIFICATES).queryParam(PARAM_APPLICATION, APPLICATION_REMOTE_SIGNATURE);
		// The token bytes are sent as standard Base64 with padding, e.g. the three bytes 0x01 0x02
		// 0x03 become AQID.
		var encodedToken = Base64.getEncoder().encodeToString(basicToken);
		var response = target.request().header(HttpHeaders.AUTHORIZATION, "Bearer " + encodedToken).get();
		if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
			var message = "error " + response.getStatus() + " calling Key Manager service '" + target.getUri()
					+ "', " + response.getStatusInfo().getReasonPhrase();
			response.close();
			throw new IOException(message);
		}
		// List.of gives an unmodifiable list and throws if the body deserialises to null or holds
		// a null element.
		return List.of(response.readEntity(RemoteSignatureKeyJson[].class));
	}
}
