package de.obvara.tools.cli;

/**
 * An option given on the command line, with its values.
 */
public interface ICLIOption {

	/**
	 * @return The long name ("name" of "--name") or null.
	 */
	public String getLongName();

	/**
	 * @return The short name ("n" of "-n") or null.
	 */
	public String getShortName();

	/**
	 * The values following the option, in command line order.
	 */
	public String[] getValues();

	/**
	 * @return true if the option needs no more processing
	 */
	public boolean isProcessed();

}
