package de.obvara.tools.action;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A user command, e.g. behind a tool item: a functor with a label and an icon that tells for a
 * call whether it is enabled or checked. The views showing it listen to its attribute change
 * events; {@link #touch()} tells them to ask enabled and checked again.
 */
public abstract class Action implements IFunctor<Object>, INotificationSupport {

	public static final Attribute ATTR_ICON_NAME = new Attribute("iconName"); //$NON-NLS-1$

	public static final Attribute ATTR_LABEL = new Attribute("label"); //$NON-NLS-1$

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private String iconName;

	private String label;

	protected Action() {
		super();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public String getIconName() {
		return iconName;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Not checked unless a subclass says otherwise.
	 */
	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	/**
	 * Enabled unless a subclass says otherwise.
	 */
	public boolean isEnabled(IFunctorCall call) {
		return true;
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * The name of the icon resource, without size suffix and extension.
	 */
	public void setIconName(String iconName) {
		String oldValue = this.iconName;
		this.iconName = iconName;
		dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_ICON_NAME, oldValue, iconName));
	}

	public void setLabel(String label) {
		String oldValue = this.label;
		this.label = label;
		dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_LABEL, oldValue, label));
	}

	@Override
	public String toString() {
		return getClass().getName() + " '" + label + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Tell the views that enabled or checked may have changed (an attribute change event without
	 * attribute).
	 */
	public void touch() {
		dispatcher.triggerEvent(new AttributeChangedEvent(this, null, null, null));
	}

}
