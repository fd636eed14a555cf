/*
 * Sends signature activation data to the signing service and returns what it produces. The data is
 * DER-encoded and posted as octets, and a 2xx reply is read as an array of byte arrays, returned
 * as an unmodifiable list in the same order. Any other status closes the response and raises an
 * IOException.
 */
package de.obvara.security.device.bnotk.client;

import de.obvara.security.device.bnotk.client.dto.SignatureActivationData;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;

public class SsaClient extends CommonRemoteClient {

	private static final String PATH_SIGNING = "/api/signing";

	public static final String DEFAULT_SSAURL = "https://eid.remote-sign.example/ServerSigningApplication";

	public SsaClient() {
		super(DEFAULT_SSAURL);
	}

	public SsaClient(String baseUri) {
		super(baseUri);
	}

	@SuppressWarnings("ConstantConditions")
	public List<byte[]> remoteSign(SignatureActivationData signatureActivationData) throws IOException {
		var target = baseTarget().path(PATH_SIGNING);
		var response = target.request().post(Entity
				.entity(signatureActivationData.toASN1Primitive().getEncoded(ASN1Encoding.DER), "application/octet-stream"));
		if (response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
			return List.of(response.readEntity(byte[][].class));
		} else {
			var message = "error " + response.getStatus() + " calling SSA service '" + target.getUri() + "', "
					+ response.getStatusInfo().getReasonPhrase();
			response.close();
			throw new IOException(message);
		}
	}
}
