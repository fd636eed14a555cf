package de.obvara.tools.event.wrapper;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * The event handed to code that is called on request of the source, for
 * example script callbacks; it gives them access to the requesting object.
 */
public class RequestEvent extends Event {

	public static final EventType<RequestEvent> ID = new EventType<>(RequestEvent.class.getName());

	public RequestEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<RequestEvent> getEventType() {
		return ID;
	}

}
