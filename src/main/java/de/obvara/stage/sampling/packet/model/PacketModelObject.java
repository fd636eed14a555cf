package de.obvara.stage.sampling.packet.model;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

/**
 * Base of the packet model objects: they tell their listeners about their changes.
 */
public abstract class PacketModelObject implements INotificationSupport {

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Tell the listeners that <code>attribute</code> changed (null: anything may have changed).
	 */
	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue, newValue));
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

}
