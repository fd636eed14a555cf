package de.obvara.tools.locator;

/**
 * Selects children of a locator by name.
 */
public interface ILocatorNameFilter {

	/**
	 * @return true if the child <code>name</code> of <code>parent</code> is accepted.
	 */
	public boolean accept(ILocator parent, String name);

}
