/*
 * Adds an HTTP Basic Authorization header built from a user name and a Secret password. When no
 * user is set, it logs this and sends the request unchanged. The header value is Base64 of
 * "user:password" in ISO-8859-1.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

public class UserPasswordAuthenticator extends CommonAuthenticator {

	public static final ILogger Log = LogTools.getLogger(UserPasswordAuthenticator.class);
	private String user;
	private Secret password;

	public UserPasswordAuthenticator() {
	}

	public UserPasswordAuthenticator(String user, Secret password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * A null password string throws NullPointerException from toCharArray().
	 */
	public UserPasswordAuthenticator(String user, String password) {
		this.user = user;
		this.password = Secret.hide(password.toCharArray());
	}

	/**
	 * For example, user "u" with password "p" gives "u:p", whose ISO-8859-1 bytes encode to
	 * "dTpw".
	 */
	protected String createBasicToken(String clientId, Secret clientSecret) throws GeneralSecurityException {
		String hands = clientId + ":" + clientSecret.getString();
		return Base64.getEncoder().encodeToString(hands.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * @return the password
	 */
	public Secret getPassword() {
		return password;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	@Override
	public Invocation.Builder process(WebTarget target, Invocation.Builder request) {
		// Checked on every request, so the log message repeats for each call made without a user.
		if (StringTools.isEmpty(getUser())) {
			Log.info("No remote gears user defined. HTTP Basic authentication is deactivated.");
		} else {
			try {
				// A non-empty user with a null password fails with NullPointerException inside
				// createBasicToken.
				return request.header(HttpHeaders.AUTHORIZATION,
						"Basic " + createBasicToken(user, password));
			} catch (GeneralSecurityException e) {
				// process() declares no checked exceptions, so a failure to read the secret
				// surfaces as the exception built by ExceptionTools, not as a
				// GearsServiceException.
				throw ExceptionTools.argumentInvalid("authenticator", "cannot create basic auth header", e);
			}
		}
		return request;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(Secret password) {
		this.password = password;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

}
