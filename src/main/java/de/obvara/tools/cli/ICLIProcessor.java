package de.obvara.tools.cli;

/**
 * Processes a command line with a set of option descriptors. The option processors share an
 * operand stack, data (cleared when a new main option begins), attributes and a result.
 */
public interface ICLIProcessor {

	/**
	 * Drop the operands saved by the matching {@link #saveOperands()}.
	 */
	public void freeOperands();

	public Object getAttribute(Object key);

	public Object getData(Object key);

	/**
	 * The operands from the bottom to the top of the stack.
	 */
	public Object[] getOperands();

	public int getResultCode();

	public String getResultMessage();

	public boolean isEmpty();

	public Object peek();

	public Object pop();

	public void processCommandLine(String[] args, ICLIOptionDescriptor[] descriptors) throws CLIException;

	public void push(Object value);

	/**
	 * Save the current operands; the working stack starts as a copy of them.
	 */
	public void saveOperands();

	/**
	 * @return The previous value
	 */
	public Object setAttribute(Object key, Object value);

	/**
	 * @return The previous value
	 */
	public Object setData(Object key, Object value);

	public void setResultCode(int resultCode);

	public void setResultMessage(String resultMessage);

}
