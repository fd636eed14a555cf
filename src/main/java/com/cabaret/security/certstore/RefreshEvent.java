package com.cabaret.security.certstore;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Tells that the certificates of the store may have changed (e.g. a token was inserted), so
 * their sources reload them.
 */
public class RefreshEvent extends Event {

	public static final EventType<RefreshEvent> ID = new EventType<>(RefreshEvent.class.getName());

	public RefreshEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<RefreshEvent> getEventType() {
		return ID;
	}

}
