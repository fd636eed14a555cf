/*
 * Builds Quartz simple triggers from an interval that configure reads and serialize writes back.
 * Each createTrigger call returns a new trigger that fires immediately and then repeats every
 * interval milliseconds without end. The value is checked when a trigger is created, not when it
 * is configured.
 */
package de.obvara.service.scheduler.trigger;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * Triggers a job at once and then every "interval" milliseconds (attribute of the trigger
 * element, by default one minute), forever.
 */
public class IntervalTriggerFactory implements ITriggerFactory, IElementConfigurable, IElementSerializable {

	private static final String A_INTERVAL = "interval"; //$NON-NLS-1$

	/**
	 * 60 * 1000 = 60000 ms, one minute; this is kept when the element has no "interval" attribute.
	 */
	private long interval = 60 * 1000;

	public IntervalTriggerFactory() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		String value = ElementTools.getString(element, A_INTERVAL, null);
		if (value != null) {
			try {
				// Trimmed, so " 5000 " parses to 5000. A non-number throws ConfigurationException
				// and leaves the previous interval in place.
				interval = Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				throw new ConfigurationException("invalid " + A_INTERVAL + " '" + value + "'", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	@Override
	public Trigger createTrigger() throws ObjectCreationException {
		// Values such as "0" or "-1" pass configure and are refused only here.
		if (interval <= 0) {
			throw new ObjectCreationException(A_INTERVAL + " must be positive, not " + interval); //$NON-NLS-1$
		}
		return TriggerBuilder.newTrigger().startNow()
				.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(interval).repeatForever())
				.build();
	}

	@Override
	public void serialize(IElement element) {
		// Writes the current value, including the default 60000 when nothing was configured.
		element.setAttributeValue(A_INTERVAL, String.valueOf(interval));
	}

}
