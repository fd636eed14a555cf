/*
 * A JAXB-bound entry for one file: its name, digest and hash algorithm map to the XML attributes
 * "name", "digest" and "algorithm" through the annotated setters, while the unannotated attribute
 * map holds extra runtime data next to them.
 */
package de.obvara.directorysigner.component;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import jakarta.xml.bind.annotation.XmlAttribute;

public class CPFile implements IAttributeSupport {

	private String name;

	/**
	 * Stays "SHA1" when the algorithm attribute is absent, because JAXB only calls the setter for
	 * attributes present in the XML.
	 */
	private String hashAlgorithmName = "SHA1"; //$NON-NLS-1$

	private String digest;

	private final AttributeMap attributes = new AttributeMap();

	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public String getDigest() {
		return digest;
	}

	public String getName() {
		return name;
	}

	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@XmlAttribute(name = "algorithm")
	public void setHashAlgorithmName(String hashAlgorithmName) {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	public final Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	@XmlAttribute(name = "digest")
	public void setDigest(String digest) {
		this.digest = digest;
	}

	@XmlAttribute(name = "name")
	public void setName(String name) {
		this.name = name;
	}
}
