package de.obvara.tools.cli;

/**
 * The caller of {@link CLIProcessor#processCommandline(ICLICommandline, ICLIProcessorClient)}: it
 * takes the operands left over and cleans up afterwards.
 */
public interface ICLIProcessorClient {

	/**
	 * Called when processing has ended, successfully or not.
	 */
	public void cleanupLicenseAttributes(ICLIProcessor processor);

	/**
	 * Handle an operand that the option processors left on the stack (top first).
	 */
	public void processCommandlineRemainingOperand(Object operand);

}
