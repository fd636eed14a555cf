package de.obvara.tools.activity;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessage;

/**
 * Base of the activities: a {@link Promise} with a parent, a title and a message, attributes, and
 * an {@link AttributeChangedEvent} for each change of title or message.
 * 
 * @param <R>
 *            The result type
 */
public abstract class Activity<R> extends Promise<R> implements IActivity<R>, IAttributeSupport,
		INotificationSupport {

	public static final Attribute ATTR_MESSAGE = new Attribute("message"); //$NON-NLS-1$

	public static final Attribute ATTR_TITLE = new Attribute("title"); //$NON-NLS-1$

	private final IActivity<?> parent;

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private IActivityHandler activityHandler;

	private IMessage title;

	private IMessage message;

	protected Activity(IActivity<?> parent) {
		super();
		this.parent = parent;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Cancel this activity.
	 */
	public void cancel() {
		cancel(false);
	}

	@Override
	public void enter() {
		ActivityEnvironment.get().enter(this);
	}

	/**
	 * Called by {@link ActivityEnvironment} when no handler takes this activity: cancels it, so
	 * nobody waits for it forever.
	 */
	protected void enterUnhandled() {
		cancel(false);
	}

	/**
	 * The handler set for this activity alone, or null.
	 */
	IActivityHandler getActivityHandler() {
		return activityHandler;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public IMessage getMessage() {
		return message;
	}

	@Override
	public IActivity<?> getParent() {
		return parent;
	}

	public IMessage getTitle() {
		return title;
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Let <code>handler</code> take this activity instead of the handler registered in the
	 * {@link ActivityEnvironment}.
	 */
	public void setActivityHandler(IActivityHandler handler) {
		this.activityHandler = handler;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setMessage(IMessage message) {
		IMessage oldMessage = this.message;
		this.message = message;
		triggerChanged(ATTR_MESSAGE, oldMessage, message);
	}

	public void setTitle(IMessage title) {
		IMessage oldTitle = this.title;
		this.title = title;
		triggerChanged(ATTR_TITLE, oldTitle, title);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + (title == null ? "" : " '" + title.getString() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		dispatcher.triggerEvent(new AttributeChangedEvent(this, attribute, oldValue, newValue));
	}

}
