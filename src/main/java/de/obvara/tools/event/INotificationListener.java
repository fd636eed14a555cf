package de.obvara.tools.event;

/**
 * Receives events from an {@link INotificationSupport}.
 * 
 * @param <T>
 *            The class of events received.
 */
@FunctionalInterface
public interface INotificationListener<T extends Event> {

	public void handleEvent(T event);

}
