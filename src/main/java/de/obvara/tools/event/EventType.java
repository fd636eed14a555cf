package de.obvara.tools.event;

/**
 * Identifies a kind of {@link Event}. Listeners are registered for an event
 * type; types are compared by identity and usually held in a constant "ID"
 * of the event class.
 * 
 * @param <T>
 *            The class of events of this type.
 */
public class EventType<T extends Event> {

	private final String name;

	public EventType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
