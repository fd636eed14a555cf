/*
 * Stand-in for the SSPI security context (InitializeSecurityContext): here a JDK GSS-API context.
 */
package de.obvara.os.win.platformsdk.sspi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * A security context with the token to send to the server.
 */
public class SecurityContext {

	private final GSSContext context;

	private final byte[] token;

	SecurityContext(GSSContext context, byte[] token) {
		this.context = context;
		this.token = token;
	}

	public void dispose() {
		try {
			context.dispose();
		} catch (GSSException e) {
			// nothing left to free
		}
	}

	public byte[] getCurrentToken() {
		return token;
	}

}
