/*
 * One manifest record that binds an element path to a MessageDigest algorithm name and the Base64
 * digest computed for it, read and written as XML attributes.
 */
package de.obvara.directorysigner.xmlmanifest;

import jakarta.xml.bind.annotation.XmlAttribute;

public class XMLManifestEntry {

	private String path;

	private String algorithm;

	private String digest;

	/**
	 * JAXB needs a no-argument constructor to create entries while reading.
	 */
	protected XMLManifestEntry() {
		super();
	}

	public XMLManifestEntry(String path) {
		this();
		this.path = path;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getDigest() {
		return digest;
	}

	public String getPath() {
		return path;
	}

	@XmlAttribute(name = "algorithm")
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	@XmlAttribute(name = "digest")
	public void setDigest(String digest) {
		this.digest = digest;
	}

	@XmlAttribute(name = "path")
	public void setPath(String path) {
		this.path = path;
	}

}
