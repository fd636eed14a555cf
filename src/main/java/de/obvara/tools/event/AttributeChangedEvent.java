package de.obvara.tools.event;

/**
 * Tells that an attribute of the source changed. The attribute is usually an
 * {@link de.obvara.tools.attribute.Attribute} constant; it may also be any
 * other key or null for "something changed".
 */
public class AttributeChangedEvent extends Event {

	public static final EventType<AttributeChangedEvent> ID = new EventType<>(
			AttributeChangedEvent.class.getName());

	private final Object attribute;

	private final Object oldValue;

	private final Object newValue;

	public AttributeChangedEvent(Object source, Object attribute, Object oldValue, Object newValue) {
		super(source);
		this.attribute = attribute;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getAttribute() {
		return attribute;
	}

	@Override
	public EventType<AttributeChangedEvent> getEventType() {
		return ID;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

}
