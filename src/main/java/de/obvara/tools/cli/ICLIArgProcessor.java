package de.obvara.tools.cli;

/**
 * An option descriptor that can also handle a plain first argument (one given without an option
 * name, like a file to open).
 */
public interface ICLIArgProcessor {

	/**
	 * @return true if this descriptor handles <code>argument</code>
	 */
	public boolean canProcessArgument(String argument);

}
