/*
 * Sends JSON requests to a Gears REST service and turns non-success replies into
 * GearsServiceException. The one entry point is call(). It builds a WebTarget, adds query
 * parameters, and lets each registered request processor (for example an authenticator) adjust the
 * request builder in turn. It then sends GET or POST and passes the response through the response
 * processors before checking the status. The JAX-RS client is created lazily by getClient() and
 * reused by every call until initialize() replaces it.
 */
package de.obvara.cloudsuite.gears.core.client;

import com.fasterxml.jackson.jakarta.rs.json.JacksonXmlBindJsonProvider;

import de.obvara.tools.jaxrs.exception.ResponseError;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public class GearsClient {
	private URI endpoint = URI.create("http://localhost:8080/cloudsuite-gears/core");
	private boolean logProtocol;
	private SSLContext sslContext;
	private HostnameVerifier hostnameVerifier;
	private Client client;
	/**
	 * Processors run in registration order; the getters return these live lists, so callers may
	 * also add or remove entries there.
	 */
	private final List<IRequestProcessor> requestProcessors = new ArrayList<IRequestProcessor>();
	private final List<IResponseProcessor> responseProcessors = new ArrayList<IResponseProcessor>();

	public void addRequestProcessor(IRequestProcessor processor) {
		requestProcessors.add(processor);
	}

	public void addResponseProcessor(IResponseProcessor processor) {
		responseProcessors.add(processor);
	}

	/**
	 * Picks GET when bodyParameter is null and POST with a JSON body otherwise. Asking for
	 * Response.class returns the raw response with no status check, and the caller must then close
	 * it. Any exception other than GearsServiceException is wrapped with status 500.
	 */
	public <T> T call(String target, Map<String, String> parameters, Object bodyParameter, Class<T> tClass)
			throws GearsServiceException {
		try {
			WebTarget webTarget = createTarget(target);
			if (parameters != null) {
				for (Map.Entry<String, String> param : parameters.entrySet())
					webTarget = webTarget.queryParam(param.getKey(), param.getValue());
			}
			Invocation.Builder request = webTarget.request(MediaType.APPLICATION_JSON);
			for (IRequestProcessor requestProcessor : getRequestProcessors()) {
				// Null request processors are skipped; each non-null processor may return a
				// different builder, which the next one receives.
				if (requestProcessor != null) {
					request = requestProcessor.process(webTarget, request);
				}
			}
			Response response;
			if (bodyParameter == null) {
				response = request.get();
			} else {
				Entity<? extends Object> body = Entity.entity(bodyParameter, MediaType.APPLICATION_JSON);
				response = request.post(body);
			}
			// Unlike request processors, a null entry here is not skipped, and each processor's
			// result replaces the response.
			for (IResponseProcessor responseProcessor : getResponseProcessors()) {
				response = responseProcessor.process(response);
			}
			if (tClass == Response.class)
				return (T) response;
			if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				// A 401 is reported without reading the body, whatever the server sent.
				if (response.getStatusInfo().equals(Response.Status.UNAUTHORIZED)) {
					response.close();
					throw new GearsServiceException(response.getStatus(), "unauthorized", "authentication failed");
				}
				// The body is parsed as ResponseError only when the media type equals
				// application/json exactly, since MediaType equality also compares parameters such
				// as charset.
				if (MediaType.APPLICATION_JSON_TYPE.equals(response.getMediaType())) {
					ResponseError error = response.readEntity(ResponseError.class);
					if (error != null) {
						throw new GearsServiceException(response.getStatus(), error.getError().getCode(), error
								.getError().getMessage());
					}
				}
				response.close();
				// Fallback when the body could not be parsed as an error: the code is "undefined"
				// and the message is the reason phrase, or "undefined" when it is null.
				throw new GearsServiceException(response.getStatus(), "undefined", Optional.ofNullable(
						response.getStatusInfo().getReasonPhrase()).orElse("undefined"));
			}
			return response.readEntity(tClass);
		} catch (GearsServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new GearsServiceException(e);
		}
	}

	/**
	 * The SSL context and hostname verifier are read only here, so setting them after the first
	 * call has no effect until initialize() is called.
	 */
	protected Client createClient() {
		ClientBuilder builder = ClientBuilder.newBuilder();
		if (getSslContext() != null) {
			builder.sslContext(getSslContext());
		}
		if (getHostnameVerifier() != null) {
			builder.hostnameVerifier(getHostnameVerifier());
		}
		Client result = builder.build();
		result.register(new JacksonXmlBindJsonProvider());
		return result;
	}

	protected WebTarget createTarget(String target) {
		URI targetUri = URI.create(target);
		if (targetUri.isAbsolute()) {
			return getClient().target(target);
		}
		return getClient()
				.target(getEndpoint())
				.path("/api/v1")
				.path(target);
	}

	protected Client getClient() {
		if (client == null) {
			client = createClient();
		}
		return client;
	}

	/**
	 * @return the endpoint
	 */
	public URI getEndpoint() {
		return endpoint;
	}

	/**
	 * @return the hostnameVerifier
	 */
	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	/**
	 * @return the requestProcessors
	 */
	public List<IRequestProcessor> getRequestProcessors() {
		return requestProcessors;
	}

	/**
	 * @return the responseProcessors
	 */
	public List<IResponseProcessor> getResponseProcessors() {
		return responseProcessors;
	}

	/**
	 * @return the sslContext
	 */
	public SSLContext getSslContext() {
		return sslContext;
	}

	/**
	 * Installs the new client before closing the old one, so getClient() never hands out a client
	 * that has been closed here.
	 */
	public void initialize() {
		Client previous = this.client;
		this.client = createClient();
		if (previous != null) {
			previous.close();
		}
	}

	/**
	 * @return the logProtocol
	 */
	public boolean isLogProtocol() {
		return logProtocol;
	}

	/**
	 * @param endpoint
	 *            the endpoint to set
	 */
	public void setEndpoint(URI endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * @param hostnameVerifier
	 *            the hostnameVerifier to set
	 */
	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	/**
	 * @param logProtocol
	 *            the logProtocol to set
	 */
	public void setLogProtocol(boolean logProtocol) {
		this.logProtocol = logProtocol;
	}

	/**
	 * @param sslContext
	 *            the sslContext to set
	 */
	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

}
