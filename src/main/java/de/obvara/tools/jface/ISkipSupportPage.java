package de.obvara.tools.jface;

/**
 * A wizard page that the wizard may step over.
 */
public interface ISkipSupportPage {

	/**
	 * <code>true</code> if the page is not to be shown at all.
	 */
	public boolean isHidden();

	/**
	 * <code>true</code> if the page is to be stepped over now.
	 */
	public boolean isSkipPage();

}
