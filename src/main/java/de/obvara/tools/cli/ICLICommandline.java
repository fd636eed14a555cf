package de.obvara.tools.cli;

/**
 * A parsed command line: the options and the arguments given before the first option.
 */
public interface ICLICommandline {

	public ICLIOption[] getOptions();

	/**
	 * The arguments before the first option.
	 */
	public String[] getRemainingArgs();

	/**
	 * Mark the command line, and with it all its options, as processed.
	 */
	public void setProcessed(boolean processed);

}
