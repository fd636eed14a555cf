/*
 * Represents one certificate as a leaf of the store tree, so it never has children. Its key and
 * trusted flags start false and change only through their setters. Its name is the subject label
 * when the certificate is a public key certificate, and otherwise the certificate's string form.
 */
package com.cabaret.security.certstore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Collections;
import java.util.List;

/**
 * The node of one certificate, named by its subject.
 */
public class DefaultCertificateNode implements ICertificateNode {

	private final IX509Certificate certificate;

	private boolean key;

	private boolean trusted;

	public DefaultCertificateNode(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public List<ICertificateNode> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public String getName() {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return CertificateTools.getSubjectLabel((IX509PublicKeyCertificate) certificate);
		}
		// A null certificate fails the instanceof test and reaches this line, so its name is
		// "null" and no exception is thrown.
		return String.valueOf(certificate);
	}

	@Override
	public boolean isKey() {
		return key;
	}

	@Override
	public boolean isTrusted() {
		return trusted;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

}
