package de.obvara.security.signature;

import de.obvara.tools.locator.ILocator;

import org.bouncycastle.cms.CMSSignedData;

/**
 * A CMS (RFC 5652) signature container stored at a locator.
 */
public class CMSSignatureContainer extends AbstractSignatureContainer {

	private final ILocator locator;

	public CMSSignatureContainer(CMSSignedData signedData, ILocator locator) {
		super(signedData);
		this.locator = locator;
	}

	@Override
	public CMSSignedData getImpl() {
		return (CMSSignedData) super.getImpl();
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	/**
	 * True if the CMS holds no content.
	 */
	@Override
	public boolean isDetached() {
		return getImpl().isDetachedSignature();
	}

}
