package de.obvara.tools.event;

/**
 * Base class of the notifications dispatched by an {@link EventDispatcher}.
 * <p>
 * A listener may consume an event; the dispatcher then stops handing it to
 * further listeners.
 */
public abstract class Event {

	private final Object source;

	private boolean consumed;

	protected Event(Object source) {
		this.source = source;
	}

	/**
	 * Stop the delivery of this event to further listeners.
	 */
	public void consume() {
		consumed = true;
	}

	/**
	 * The type the listeners of this event are registered for.
	 */
	public abstract EventType<?> getEventType();

	/**
	 * The object that triggered this event.
	 */
	public Object getSource() {
		return source;
	}

	public boolean isConsumed() {
		return consumed;
	}

}
