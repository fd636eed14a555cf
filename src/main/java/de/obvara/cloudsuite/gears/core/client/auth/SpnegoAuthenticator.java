/*
 * Builds a Kerberos SPNEGO token through the Windows SSPI bindings for the target host and sends
 * it as a Negotiate Authorization header. Password characters and token bytes are overwritten with
 * zeros once they have been used.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.sspi.Authentication;
import de.obvara.os.win.platformsdk.sspi.CredentialsHandle;
import de.obvara.os.win.platformsdk.sspi.SecurityContext;
import de.obvara.tools.crypto.Secret;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

public class SpnegoAuthenticator extends CommonAuthenticator {

	private String user;
	private String domain;
	private Secret password;

	public SpnegoAuthenticator(String user, String domain, Secret password) {
		this.user = user;
		this.domain = domain;
		this.password = password;
	}

	/**
	 * The service principal is derived from the host: for host gears.example.org the context is
	 * initialized for "HTTP/gears.example.org". A null password passes null characters to
	 * acquireCredentialsHandle. The context is disposed before the credentials handle.
	 */
	protected byte[] createToken(String gearsEndpointHostname) throws GeneralSecurityException, WinerrorException {
		char[] chars = password == null ? null
				: password.getChars();
		CredentialsHandle handle;
		try {
			handle = Authentication.acquireCredentialsHandle("Kerberos", user,
				domain, chars);
		} finally {
			if (chars != null) {
				// The copied password characters are wiped even when acquiring the credentials
				// fails.
				Arrays.fill(chars, '\0');
			}
		}
		try {
			SecurityContext context = Authentication.initializeSecurityContext(handle,
					"HTTP/" + gearsEndpointHostname);
			try {
				return context.getCurrentToken();
			} finally {
				context.dispose();
			}
		} finally {
			// The credentials are freed once the token is made, also when the context fails.
			handle.dispose();
		}
	}

	@Override
	public Invocation.Builder process(WebTarget target, Invocation.Builder request) throws GearsServiceException {
		try {
			byte[] token = createToken(target.getUri().getHost());
			try {
				return request.header(HttpHeaders.AUTHORIZATION, "Negotiate " + Base64.getEncoder().encodeToString(token));
			} finally {
				// Zeroing is safe here because the Base64 string has already been built from the
				// token.
				Arrays.fill(token, (byte) 0);
			}
		} catch (GeneralSecurityException | WinerrorException e) {
			throw new GearsServiceException(e);
		}
	}

}
