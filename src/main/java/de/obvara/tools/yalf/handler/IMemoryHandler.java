package de.obvara.tools.yalf.handler;

/**
 * A handler that keeps records in memory until they are published to
 * another handler.
 */
public interface IMemoryHandler extends IHandler {

	/**
	 * Hands all kept records to target, in their order, and forgets them.
	 */
	public void publishTo(IHandler target);
}
