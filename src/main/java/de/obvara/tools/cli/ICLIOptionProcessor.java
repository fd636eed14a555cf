package de.obvara.tools.cli;

/**
 * Runs a command line option.
 */
public interface ICLIOptionProcessor {

	/**
	 * Called as soon as the option is met.
	 */
	public void initOption(ICLIProcessor processor, ICLIOption option) throws CLIException;

	/**
	 * Run the option: at once for a plain option, when the next main option (or the end) is met
	 * for a main option.
	 */
	public void processOption(ICLIProcessor processor, ICLIOption option) throws CLIException;

}
