/*
 * Base class for the JAX-RS clients: it holds a base URI and optional TLS settings, and it builds
 * one shared Client that subclasses reach through baseTarget. The Client is created lazily on
 * first use. An SSL context or hostname verifier set after that point only takes effect once
 * initialize rebuilds the client and closes the old one. Every built client registers a Jackson
 * provider, so JSON bodies map to and from the DTO classes.
 */
package de.obvara.security.device.bnotk.client;

import com.fasterxml.jackson.jakarta.rs.json.JacksonXmlBindJsonProvider;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;

import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

abstract public class CommonRemoteClient {

	private String baseUri;

	private SSLContext sslContext;

	private HostnameVerifier hostnameVerifier;

	/**
	 * Created lazily by getClient and replaced by initialize; it stays null until one of them
	 * runs.
	 */
	private Client client;

	protected CommonRemoteClient(String baseUri) {
		super();
		this.baseUri = baseUri;
	}

	protected WebTarget baseTarget() {
		return this.getClient().target(getBaseUri());
	}

	@SuppressWarnings("ConstantConditions")
	protected Client createClient() {
		// Settings left null keep the builder's defaults.
		var builder = ClientBuilder.newBuilder();
		if (Objects.nonNull(this.getSslContext())) {
			builder.sslContext(this.getSslContext());
		}
		if (Objects.nonNull(this.getHostnameVerifier())) {
			builder.hostnameVerifier(this.getHostnameVerifier());
		}
		return builder.build().register(new JacksonXmlBindJsonProvider());
	}

	/**
	 * @return the baseUri
	 */
	public String getBaseUri() {
		return this.baseUri;
	}

	protected Client getClient() {
		if (Objects.isNull(this.client)) {
			this.client = this.createClient();
		}
		return this.client;
	}

	public HostnameVerifier getHostnameVerifier() {
		return this.hostnameVerifier;
	}

	public SSLContext getSslContext() {
		return this.sslContext;
	}

	public void initialize() {
		Client previous = this.client;
		this.client = this.createClient();
		if (previous != null) {
			previous.close();
		}
	}

	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}
}
