/*
 * Every instance reports the shared ID type, so dispatchers hand it to listeners registered for
 * that constant.
 */
package de.obvara.tools.event;

/**
 * Tells that the source was stopped.
 */
public class StoppedEvent extends Event {

	public static final EventType<StoppedEvent> ID = new EventType<>(StoppedEvent.class.getName());

	public StoppedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<StoppedEvent> getEventType() {
		return ID;
	}

}
