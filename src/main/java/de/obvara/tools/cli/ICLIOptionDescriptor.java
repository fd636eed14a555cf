package de.obvara.tools.cli;

/**
 * Describes a supported command line option and names the processor that runs it.
 */
public interface ICLIOptionDescriptor {

	/**
	 * @return The long name of the option or null.
	 */
	public String getLongOpt();

	/**
	 * @return The short name of the option, never null.
	 */
	public String getOpt();

	/**
	 * @return The processor of the option or null if the option only closes a pending main option.
	 */
	public ICLIOptionProcessor getOptionProcessor();

	/**
	 * A main option is a command: it is run after the options that follow it (up to the next main
	 * option) are processed, while other options are processed at once.
	 */
	public boolean isMainOption();

}
