package de.obvara.swt.control.list;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * An element of a {@link SingleSelectListComposite} (the source) was selected ({@link #ID}) or
 * opened ({@link #OPEN}).
 */
public class SelectEvent extends Event {

	public static final EventType<SelectEvent> ID = new EventType<>(SelectEvent.class.getName());

	public static final EventType<SelectEvent> OPEN = new EventType<>(SelectEvent.class.getName() + ".open"); //$NON-NLS-1$

	private final EventType<SelectEvent> eventType;

	public SelectEvent(Object source, EventType<SelectEvent> eventType) {
		super(source);
		this.eventType = eventType;
	}

	@Override
	public EventType<SelectEvent> getEventType() {
		return eventType;
	}

}
