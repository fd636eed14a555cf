package de.obvara.tools.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events synchronously, in the calling thread, to the listeners
 * registered for the event's type and then to the listeners registered for
 * all events (type null). Delivery stops when a listener consumes the event.
 * <p>
 * Listeners may register and unregister while an event is delivered.
 * Exceptions thrown by a listener are passed on to the caller.
 */
public class EventDispatcher implements INotificationListener<Event> {

	/**
	 * Key for the listeners of all events.
	 */
	private static final Object ALL = new Object();

	/**
	 * The object whose events are dispatched.
	 */
	private final Object owner;

	private final Map<Object, CopyOnWriteArrayList<INotificationListener<?>>> listeners = new ConcurrentHashMap<>();

	public EventDispatcher(Object owner) {
		this.owner = owner;
	}

	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		listeners.computeIfAbsent(type == null ? ALL : type, key -> new CopyOnWriteArrayList<>())
				.addIfAbsent(listener);
	}

	/**
	 * Deliver to the listeners in <code>list</code>; false if the event was
	 * consumed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean deliver(List<INotificationListener<?>> list, Event event) {
		if (list == null) {
			return true;
		}
		for (INotificationListener listener : list) {
			listener.handleEvent(event);
			if (event.isConsumed()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same as {@link #triggerEvent(Event)}, so a dispatcher can forward the
	 * events of another source.
	 */
	@Override
	public void handleEvent(Event event) {
		triggerEvent(event);
	}

	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		List<INotificationListener<?>> list = listeners.get(type == null ? ALL : type);
		if (list != null) {
			list.remove(listener);
		}
	}

	@Override
	public String toString() {
		return "event dispatcher of " + owner; //$NON-NLS-1$
	}

	/**
	 * Deliver <code>event</code> to the registered listeners.
	 */
	public void triggerEvent(Event event) {
		EventType<?> type = event.getEventType();
		if (type != null && !deliver(listeners.get(type), event)) {
			return;
		}
		deliver(listeners.get(ALL), event);
	}

}
