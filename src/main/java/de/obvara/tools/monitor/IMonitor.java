package de.obvara.tools.monitor;

/**
 * Watches a kind of use: each use is enclosed in {@link #attach()} and {@link #detach()}.
 */
public interface IMonitor {

	/**
	 * A use begins.
	 */
	public void attach();

	/**
	 * A use begun with {@link #attach()} ends.
	 */
	public void detach();

}
