package com.cabaret.claptz.application.model;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * An action on the subject of the application window (the current document viewer). It follows
 * the window's subject from its first use on and listens to the subject's attribute changes while
 * it is armed; each change {@link #touch()}es the action, so its views ask enabled and checked
 * again.
 */
public abstract class ApplicationWindowSubjectAction extends Action {

	/**
	 * Touches this action on each event of the subject.
	 */
	protected final INotificationListener<Event> listenSubjectChanged = event -> touch();

	private final INotificationListener<AttributeChangedEvent> listenWindow = event -> {
		if (event.getAttribute() == IApplicationWindow.ATTR_SUBJECT) {
			setSubject((IProcessor) event.getNewValue());
		}
	};

	private IApplicationWindow window;

	private IProcessor subject;

	protected ApplicationWindowSubjectAction() {
		super();
	}

	/**
	 * Listen to the subject.
	 */
	protected void armSubject() {
		if (subject != null) {
			subject.addNotificationListener(AttributeChangedEvent.ID, listenSubjectChanged);
		}
	}

	/**
	 * Take <code>processor</code> as the subject.
	 */
	protected void basicSetSubject(IProcessor processor) {
		subject = processor;
	}

	/**
	 * Stop listening to the subject.
	 */
	protected void disarmSubject() {
		if (subject != null) {
			subject.removeNotificationListener(AttributeChangedEvent.ID, listenSubjectChanged);
		}
	}

	/**
	 * The subject of the running application window, or null.
	 */
	public IProcessor getSubject() {
		followWindow();
		return subject;
	}

	/**
	 * The tool tip; none by default.
	 */
	public String getTip() {
		return null;
	}

	/**
	 * Follow the subject of the running window (a new window replaces an old one).
	 */
	private synchronized void followWindow() {
		IApplicationWindow current = ApplicationTools.getApplicationWindow();
		if (current == window) {
			return;
		}
		if (window != null) {
			window.removeNotificationListener(AttributeChangedEvent.ID, listenWindow);
		}
		window = current;
		if (window != null) {
			window.addNotificationListener(AttributeChangedEvent.ID, listenWindow);
		}
		setSubject(window == null ? null : window.getSubject());
	}

	/**
	 * <code>true</code> if the action is shown as a toggle (a check item); <code>false</code> by
	 * default.
	 */
	public boolean isCheckStyle() {
		return false;
	}

	/**
	 * <code>true</code> if the action is shown as a push item; by default unless it is a toggle.
	 */
	public boolean isPushStyle() {
		return !isCheckStyle();
	}

	/**
	 * Perform the action on the subject.
	 */
	public abstract Object perform() throws FunctorException;

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		return perform();
	}

	/**
	 * Change the subject: disarm the old one, take the new one, arm it and touch the action.
	 */
	protected void setSubject(IProcessor processor) {
		if (processor == subject) {
			return;
		}
		disarmSubject();
		basicSetSubject(processor);
		armSubject();
		touch();
	}

}
