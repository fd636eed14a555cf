package de.obvara.tools.event;

/**
 * Tells that the source was destroyed and must no longer be used.
 */
public class DestroyedEvent extends Event {

	public static final EventType<DestroyedEvent> ID = new EventType<>(DestroyedEvent.class.getName());

	public DestroyedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<DestroyedEvent> getEventType() {
		return ID;
	}

}
