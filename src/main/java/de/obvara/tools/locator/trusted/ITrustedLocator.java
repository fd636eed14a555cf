package de.obvara.tools.locator.trusted;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A locator whose content was fixed (by its digest) when it was created, so later changes of the
 * resource are detected.
 */
public interface ITrustedLocator extends ILocator {

	/**
	 * Check that <code>other</code> has the trusted content of this locator.
	 * 
	 * @throws IOException
	 *             if the content differs or can not be read
	 */
	public void ensureEqual(ILocator other) throws IOException;

}
