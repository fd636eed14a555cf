package de.obvara.security.signature;

/**
 * Base of the signature containers on an implementation object (the parsed container).
 */
public abstract class AbstractSignatureContainer implements ISignatureContainer {

	private final Object impl;

	protected AbstractSignatureContainer(Object impl) {
		super();
		this.impl = impl;
	}

	/**
	 * The implementation object, e.g. a BouncyCastle CMSSignedData.
	 */
	public Object getImpl() {
		return impl;
	}

}
