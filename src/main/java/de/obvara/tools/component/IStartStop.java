package de.obvara.tools.component;

import java.util.Set;

/**
 * A component with a life cycle of start and stop.
 */
public interface IStartStop {

	public boolean isStarted();

	public void start();

	public void stop();

	/**
	 * Ask the component whether it agrees to be stopped.
	 * 
	 * @param requests
	 *            The requests collected for this stop, implementation
	 *            specific.
	 * @return <code>true</code> if the component may be stopped.
	 */
	public boolean stopRequested(Set<?> requests);

}
