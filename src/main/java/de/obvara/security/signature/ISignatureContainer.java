package de.obvara.security.signature;

import de.obvara.tools.locator.ILocator;

/**
 * A signature container: the encoding of one or more signatures (e.g. a CMS or an evidence record
 * document).
 */
public interface ISignatureContainer {

	/**
	 * Where the container's encoding is.
	 */
	public ILocator getLocator();

	/**
	 * True if the signed data is not in the container but beside it.
	 */
	public boolean isDetached();

}
