package de.obvara.service.scheduler.trigger;

import de.obvara.tools.reflect.ObjectCreationException;

import org.quartz.Trigger;

/**
 * Creates the trigger that schedules a service.
 */
public interface ITriggerFactory {

	/**
	 * A new trigger for one job.
	 * 
	 * @throws ObjectCreationException
	 *             if the factory's settings give no trigger
	 */
	public Trigger createTrigger() throws ObjectCreationException;

}
