package com.cabaret.security.certstore;

import de.obvara.security.certificate.IX509Certificate;

import java.util.List;

/**
 * Base of the container nodes; the children are built anew on each {@link #getChildren()}, so
 * they show the current certificates. An immutable container takes no certificates from the
 * user.
 */
public abstract class CommonCertificateContainerNode implements ICertificateNode {

	private boolean immutable;

	private String name;

	protected abstract List<ICertificateNode> basicGetChildren();

	@Override
	public IX509Certificate getCertificate() {
		return null;
	}

	@Override
	public List<ICertificateNode> getChildren() {
		return basicGetChildren();
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isImmutable() {
		return immutable;
	}

	@Override
	public boolean isKey() {
		return false;
	}

	@Override
	public boolean isTrusted() {
		return false;
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}

	public void setName(String name) {
		this.name = name;
	}

}
