package de.obvara.tools.event;

/**
 * An object that notifies registered listeners about its events.
 */
public interface INotificationSupport {

	/**
	 * Register <code>listener</code> for all events of <code>type</code>. A
	 * null type registers it for all events.
	 */
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener);

	/**
	 * Unregister a listener registered with
	 * {@link #addNotificationListener(EventType, INotificationListener)}.
	 */
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener);

}
