package de.obvara.security.certificate;

import de.obvara.tools.attribute.IAttributeSupport;

import java.io.IOException;

/**
 * An X.509 certificate (public key or attribute certificate). Code working with it may attach
 * attributes, e.g. the principal it belongs to.
 */
public interface IX509Certificate extends IAttributeSupport {

	/**
	 * The DER encoding.
	 */
	public byte[] getEncoded() throws IOException;

}
