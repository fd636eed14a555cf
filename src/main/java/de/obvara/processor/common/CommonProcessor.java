package de.obvara.processor.common;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Set;

/**
 * Base of processors: the factory that made it, attributes, events and the life cycle.
 * <p>
 * {@link #start()} and {@link #stop()} run the hooks {@link #basicStart()} and
 * {@link #basicStop()} once each; a stop ends with a {@link StoppedEvent}. Whether a stop is
 * agreed to is asked with {@link #stopRequested(Set)} ({@link #basicStopRequested(Set)}). The work
 * is done by {@link #run()}: {@link #basicRun()} calls {@link #ok()} when it succeeded, and its
 * exceptions are passed through {@link #castException(Exception)}.
 * 
 * @param <R>
 *            The result class
 */
public abstract class CommonProcessor<R> implements IProcessor<R> {

	private static final ILogger Log = LogTools.getLogger(CommonProcessor.class);

	private final IFactory<?> factory;

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private volatile boolean started;

	private boolean ok;

	protected CommonProcessor(IFactory<?> factory) {
		super();
		this.factory = factory;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * The work of the processor; it calls {@link #ok()} when it succeeded. None by default.
	 */
	protected void basicRun() throws Exception {
	}

	protected void basicStart() throws Exception {
	}

	protected void basicStop() throws Exception {
	}

	/**
	 * @return <code>true</code> if the processor agrees to be stopped; always by default.
	 */
	protected boolean basicStopRequested(Set<?> requests) {
		return true;
	}

	/**
	 * The exception {@link #run()} throws for the exception <code>e</code> of the work; e itself by
	 * default.
	 */
	protected Exception castException(Exception e) {
		return e;
	}

	/**
	 * A resolver for the names in expressions about this processor, with the names of
	 * {@link #createUnprefixedResolver(MapResolver)}.
	 */
	public IStringEvaluator createResolver() {
		MapResolver resolver = new MapResolver(true);
		createUnprefixedResolver(resolver);
		return resolver;
	}

	/**
	 * Put the names that are resolved without prefix; "processor" is this processor.
	 */
	protected void createUnprefixedResolver(MapResolver resolver) {
		resolver.put("processor", this); //$NON-NLS-1$
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public IFactory<?> getFactory() {
		return factory;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	/**
	 * Tell that the current run succeeded.
	 */
	protected void ok() {
		ok = true;
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Do the work once.
	 * 
	 * @return <code>true</code> if the work called {@link #ok()}
	 * @throws Exception
	 *             the exception of the work as given by {@link #castException(Exception)}
	 */
	public synchronized boolean run() throws Exception {
		ok = false;
		try {
			basicRun();
		} catch (Exception e) {
			throw castException(e);
		}
		return ok;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * Start the processor unless it is started.
	 * 
	 * @throws IllegalStateException
	 *             if {@link #basicStart()} fails; the processor is not started then
	 */
	@Override
	public void start() {
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		try {
			basicStart();
		} catch (Exception e) {
			started = false;
			throw new IllegalStateException("can't start " + this + " (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Stop the processor if it is started and tell the listeners with a {@link StoppedEvent}. A
	 * failure of {@link #basicStop()} is logged; the processor is stopped anyway.
	 */
	@Override
	public void stop() {
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
		}
		try {
			basicStop();
		} catch (Exception e) {
			Log.log(Level.WARN, "stopping {} failed", this, e); //$NON-NLS-1$
		}
		dispatcher.triggerEvent(new StoppedEvent(this));
	}

	@Override
	public boolean stopRequested(Set<?> requests) {
		return basicStopRequested(requests);
	}

	/**
	 * Tell the listeners that <code>attribute</code> changed.
	 */
	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		dispatcher.triggerEvent(new AttributeChangedEvent(this, attribute, oldValue, newValue));
	}

}
