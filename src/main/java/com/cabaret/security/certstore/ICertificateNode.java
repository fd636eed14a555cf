package com.cabaret.security.certstore;

import de.obvara.security.certificate.IX509Certificate;

import java.util.List;

/**
 * A node of the certificate store: a certificate, or a container of nodes.
 */
public interface ICertificateNode {

	/**
	 * The certificate of the node; null for a container.
	 */
	public IX509Certificate getCertificate();

	/**
	 * The child nodes; empty for a certificate.
	 */
	public List<ICertificateNode> getChildren();

	public String getName();

	/**
	 * true if the private key of the certificate is at hand.
	 */
	public boolean isKey();

	/**
	 * true if the certificate is trusted (an anchor of validation).
	 */
	public boolean isTrusted();

}
