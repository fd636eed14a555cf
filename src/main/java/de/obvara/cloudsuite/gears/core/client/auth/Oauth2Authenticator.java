/*
 * Adds an OAuth 2 bearer token to every request. The constructor discovers the provider's metadata
 * once. Each process() call then gets tokens by trying the stored refresh token first. If that
 * token is missing or rejected, it runs an authorization-code flow through a
 * RequestHttpInteraction and exchanges the code at the token endpoint. Only the refresh token is
 * kept between calls; the access token is fetched anew for every request.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.ErrorObject;
import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.RefreshTokenGrant;
import com.nimbusds.oauth2.sdk.ResponseMode;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.as.AuthorizationServerMetadata;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.Issuer;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.oauth2.sdk.token.Tokens;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderMetadata;

import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutionException;

public class Oauth2Authenticator extends CommonAuthenticator {
	private static final ILogger Log = LogTools.getLogger(Oauth2Authenticator.class);

	private ClientID clientId;
	private de.obvara.tools.crypto.Secret clientSecret;
	private RefreshToken refreshToken;
	private AuthorizationServerMetadata serverMetadata;

	/**
	 * Tries plain OAuth authorization-server discovery first, then OpenID Connect discovery for
	 * the same issuer. If both fail, both messages are logged and serverMetadata stays null, which
	 * makes every later process() call fail with 404.
	 */
	public Oauth2Authenticator(String providerUrl, String clientId, Secret clientSecret) {
		this.clientId = new ClientID(clientId);
		this.clientSecret = clientSecret;
		Issuer issuer = new Issuer(providerUrl);
		try {
			serverMetadata = AuthorizationServerMetadata.resolve(issuer);
		} catch (GeneralException | IOException e) {
			try {
				serverMetadata = OIDCProviderMetadata.resolve(issuer);
			} catch (GeneralException | IOException e1) {
				Log.warn(e.getMessage());
				Log.warn(e1.getMessage());
				serverMetadata = null;
			}
		}
	}

	@Override
	public Invocation.Builder process(WebTarget target, Invocation.Builder request) throws GearsServiceException {
		if (serverMetadata == null)
			throw new GearsServiceException(404, "not found", "provider not found");
		Tokens tokens = requestTokens();
		// Replaced when the response carries a new one; otherwise the stored token is kept for
		// the next call.
		if (tokens.getRefreshToken() != null)
			this.refreshToken = tokens.getRefreshToken();
		return request.header(HttpHeaders.AUTHORIZATION,
				"Bearer " + tokens.getBearerAccessToken().toString());
	}

	/**
	 * Builds a code request with a fresh random state, the openid scope and the fixed callback
	 * URI. It hands the authorization URL and a regex matching that callback to the interaction,
	 * then parses the string it returns as the redirect URI.
	 */
	protected AuthorizationCode requestCode() throws GearsServiceException {
		try {
			final State state = new State();
			// setup
			AuthorizationRequest request = new AuthorizationRequest.Builder(
					ResponseType.CODE, clientId)
					.endpointURI(serverMetadata.getAuthorizationEndpointURI())
					.responseType(ResponseType.CODE)
					.responseMode(ResponseMode.QUERY)
					.scope(new Scope("openid"))
					.state(state)
					.redirectionURI(
							new URI("http://auth.example/callback"))
					.build();
			// process
			RequestHttpInteraction interaction = new RequestHttpInteraction(
					null, request.toHTTPRequest().getURI().toString(),
					"http://auth.example/callback(?:.*?)");
			// show res
			interaction.enter();
			// parse res
			URI res = new URI(interaction.get());
			AuthorizationResponse response = AuthorizationResponse.parse(res);
			// The returned state must equal the one sent; a mismatch rejects the response before
			// its success flag is looked at.
			if (!response.getState().equals(state)) {
				throw new GearsServiceException("undefined", "invalid response from server");
			}
			if (!response.indicatesSuccess()) {
				ErrorObject errorObject = response.toErrorResponse().getErrorObject();
				throw new GearsServiceException(errorObject.getHTTPStatusCode(), "undefined", errorObject.getCode());
			}
			return response.toSuccessResponse().getAuthorizationCode();
		} catch (InterruptedException | ParseException | URISyntaxException e) {
			throw new GearsServiceException(e);
		} catch (ExecutionException e) {
			throw new GearsServiceException(e.getCause());
		}
	}

	/**
	 * The same token-endpoint exchange serves both refresh and authorization-code grants; errors
	 * come back as a non-success TokenResponse rather than as exceptions.
	 */
	protected TokenResponse requestTokenResponse(
			AuthorizationGrant authorizationGrant)
			throws GeneralSecurityException, IOException, ParseException {
		// The credentials to authenticate the client at the token endpoint
		TokenRequest.Builder builder;
		// A secret equal to Secret.EMPTY means no client authentication, and only the client ID is
		// sent. Otherwise the ID and secret go as HTTP Basic client credentials.
		if (clientSecret.equals(Secret.EMPTY)) {
			builder = new TokenRequest.Builder(
					this.serverMetadata.getTokenEndpointURI(), this.clientId,
					authorizationGrant);
		} else {
			String clientsecret = clientSecret
					.getString();
			ClientSecretBasic clientAuth = new ClientSecretBasic(clientId,
					new com.nimbusds.oauth2.sdk.auth.Secret(clientsecret));
			builder = new TokenRequest.Builder(this.serverMetadata
					.getTokenEndpointURI(), clientAuth, authorizationGrant);
		}
		// Make the token request
		TokenRequest request = builder.build();
		TokenResponse response = TokenResponse.parse(request.toHTTPRequest()
				.send());
		return response;
	}

	/**
	 * A refresh attempt that returns an error response falls through to full reauthentication. An
	 * exception during the refresh attempt is not retried and propagates wrapped.
	 */
	protected Tokens requestTokens() throws GearsServiceException {
		TokenResponse response = null;
		try {
			if (this.refreshToken != null) {
				// try refreshToken
				response = requestTokenResponse(new RefreshTokenGrant(
						this.refreshToken));
				if (!response.indicatesSuccess()) {
					response = null;
				}
			}
			if (response == null) {
				// try reauthenticate
				// make sure to include in the authorization request the
				// openid scope: scope=openid
				AuthorizationCode code = requestCode();
				AuthorizationCodeGrant codeGrant = new AuthorizationCodeGrant(
						code, new URI("http://auth.example/callback"));
				response = requestTokenResponse(codeGrant);
			}
		} catch (ParseException | GeneralSecurityException | IOException | URISyntaxException e) {
			throw new GearsServiceException(e);
		}
		// Reached with either the refresh or the code-grant response; a failure here reports the
		// provider's HTTP status and error code.
		if (response.indicatesSuccess()) {
			return response.toSuccessResponse().getTokens();
		} else {
			ErrorObject errorObject = response.toErrorResponse().getErrorObject();
			throw new GearsServiceException(errorObject.getHTTPStatusCode(), "undefined", errorObject.getCode());
		}
	}
}
