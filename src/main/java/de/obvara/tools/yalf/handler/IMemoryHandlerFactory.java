package de.obvara.tools.yalf.handler;

/**
 * Creates {@link IMemoryHandler} instances.
 */
public interface IMemoryHandlerFactory extends IHandlerFactory {

	/**
	 * The number of records kept; older ones are dropped.
	 */
	public void setSize(int size);
}
