/*
 * Jackson binding for one entry of the key manager's certificate list, ignoring unknown JSON
 * properties. The value field holds encoded certificate bytes and links holds typed references.
 * toRemoteSignatureKey parses the certificate with a shared X.509 factory and takes the key id
 * from the link typed hsm-wrapped-key. Free-form attributes can be read by name, and
 * getStringAttribute turns any value into its string form or falls back to a default.
 */
package de.obvara.security.device.bnotk.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteSignatureKeyJson {

	/**
	 * Created once in the static block, so a missing X.509 provider fails class initialisation
	 * rather than each call.
	 */
	private static final CertificateFactory certFactory;

	private String id;

	/**
	 * Defaults to an empty list, so JSON without links makes toRemoteSignatureKey throw
	 * IllegalStateException.
	 */
	private List<Link> links = Collections.emptyList();

	private byte[] value;

	private Map<String, Object> attributes;

	static {
		try {
			certFactory = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public RemoteSignatureKeyJson() {
		super();
	}

	public RemoteSignatureKeyJson(List<Link> links, byte[] value) {
		super();
		this.links = links;
		this.value = value;
	}

	public Object getAttribute(String name) {
		return this.attributes.get(name);
	}

	public Map<String, Object> getAttributes() {
		return this.attributes;
	}

	public String getId() {
		return this.id;
	}

	public List<Link> getLinks() {
		return this.links;
	}

	public String getStringAttribute(String name, String defaultValue) {
		var val = this.getAttribute(name);
		// A present non-string value is converted, e.g. the Integer 3 yields "3".
		return Objects.isNull(val) ? defaultValue : String.valueOf(val);
	}

	public byte[] getValue() {
		return this.value;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public RemoteSignatureKey toRemoteSignatureKey() {
		try {
			final var cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(this.value));
			// the key id is the id of the link pointing to the wrapped HSM key
			var keyId = this.links.stream()
					.filter(link -> "hsm-wrapped-key".equals(link.getType()))
					.map(Link::getId)
					.findAny()
					.orElseThrow(IllegalStateException::new);
			return new RemoteSignatureKey(
					cert,
					keyId
			);
		} catch (CertificateException e) {
			throw new IllegalStateException(e);
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Link {

		private String id;

		private String type;

		public Link() {
			super();
		}

		public Link(String id, String type) {
			super();
			this.id = id;
			this.type = type;
		}

		public String getId() {
			return this.id;
		}

		public String getType() {
			return this.type;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
