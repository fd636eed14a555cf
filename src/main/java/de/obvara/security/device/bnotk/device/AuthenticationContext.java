package de.obvara.security.device.bnotk.device;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import javax.net.ssl.SSLHandshakeException;

/**
 * Holds the IDP token for one BNotKDevice and the time it was received. A non-null token is what
 * counts as authenticated, whatever its age.
 */
public class AuthenticationContext {

	private static final ILogger Log = PACKAGE.Log;

	private final BNotKDevice device;

	private byte[] token;

	private Instant tokenIssuingTime;

	public AuthenticationContext(BNotKDevice device) {
		super();
		this.device = device;
	}

	/**
	 * Authenticate with BNotK IDP and store token on success.
	 * 
	 * @throws AuthenticationFailed
	 *             On authentication failure (e.g. invalid PIN).
	 * @throws SecurityApplicationException
	 *             On IO error.
	 */
	public void authenticate() throws SecurityApplicationException {
		try {
			setToken(getDevice().createIdpAuthenticationClient().authenticate());
		} catch (IOException | GeneralSecurityException e) {
			// Client authentication happens in the TLS handshake with the card keys, so a
			// handshake failure anywhere in the cause chain is reported as AuthenticationFailed.
			// Any other error becomes a plain SecurityApplicationException.
			if (ExceptionTools.isInChain(e, SSLHandshakeException.class)) {
				throw new AuthenticationFailed(e);
			}
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Forget the token.
	 */
	public void deauthenticate() {
		this.setToken(null);
	}

	/**
	 * If not authenticated authenticate with BNotK IDP. If token is older than 5
	 * minutes it is refreshed. Otherwise do nothing.
	 * 
	 * @throws AuthenticationFailed
	 *             On authentication failure (e.g. invalid PIN).
	 * @throws SecurityApplicationException
	 *             On IO error.
	 */
	public void ensureAuthenticated() throws SecurityApplicationException {
		if (isAuthenticated()) {
			// Refreshing reuses the token, so the card and PIN are not needed again.
			if (shouldRefreshToken()) {
				refresh();
			}
		} else {
			authenticate();
		}
	}

	public BNotKDevice getDevice() {
		return device;
	}

	public byte[] getToken() {
		return token;
	}

	protected Instant getTokenIssuingTime() {
		return this.tokenIssuingTime;
	}

	public boolean isAuthenticated() {
		return getToken() != null;
	}

	/**
	 * Whether the DFA card is present to enable authentication.
	 */
	public boolean isAuthenticationPrincipalAvailable() {
		return getDevice().getAuthenticationDevice().listPrincipals(null).hasNext();
	}

	/**
	 * Refresh BNotK IDP token. You need to be authenticated.
	 * 
	 * @throws SecurityApplicationException
	 *             If refresh fails or not authenticated.
	 */
	public void refresh() throws SecurityApplicationException {
		try {
			// from now on we use the token. No need for using the PIN. PIN may change
			// between two refresh calls.
			setToken(getDevice().getIdpClient().refreshToken(getToken()));
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	protected void setToken(byte[] token) {
		this.token = token;
		if (token == null) {
			this.tokenIssuingTime = null;
		} else {
			// The issuing time is the local time of receipt. Every successful refresh restarts the
			// 5-minute clock.
			this.tokenIssuingTime = Instant.now();
		}
	}

	protected boolean shouldRefreshToken() {
		// Only valid while authenticated, because setToken keeps the token and time both null or
		// both set. For a token received at t, refresh is due only once now is strictly after t +
		// 5 minutes.
		Instant expirationTime = getTokenIssuingTime().plus(5, ChronoUnit.MINUTES);
		if (Instant.now().isAfter(expirationTime)) {
			return true;
		}
		return false;
	}

}
