package de.obvara.tools.activity;

import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands entered activities to their handlers. A handler is registered per activity type
 * ({@link #registerActivityHandler(Class, IActivityHandler)}) and takes the activities of that type
 * and of its subtypes; a handler set on the activity itself comes first. An activity that no
 * handler takes is cancelled (a status report stays open), so nobody waits for it forever.
 * <p>
 * The entered activities that are not yet complete are kept; the last one is the active activity.
 */
public class ActivityEnvironment {

	private static final ILogger Log = LogTools.getLogger(ActivityEnvironment.class);

	private static final ActivityEnvironment ACTIVE = new ActivityEnvironment();

	public static ActivityEnvironment get() {
		return ACTIVE;
	}

	private final Map<Class<?>, IActivityHandler> handlers = new ConcurrentHashMap<>();

	private final Deque<IActivity<?>> activities = new ArrayDeque<>();

	protected ActivityEnvironment() {
		super();
	}

	<R> void enter(final Activity<R> activity) {
		IActivityHandler handler = activity.getActivityHandler();
		if (handler == null) {
			handler = lookupActivityHandler(activity.getClass());
		}
		synchronized (activities) {
			activities.push(activity);
		}
		activity.addTaskCallback(new ITaskCallback<Object>() {
			@Override
			public void failed(TaskFailed failed) {
				remove(activity);
			}

			@Override
			public void finished(Object result) {
				remove(activity);
			}
		});
		if (handler == null) {
			Log.debug("{} no handler registered", activity); //$NON-NLS-1$
			activity.enterUnhandled();
			return;
		}
		try {
			handler.activityEnter(activity);
		} catch (RuntimeException e) {
			Log.warn("{} handler failed", activity, e); //$NON-NLS-1$
			activity.fail(e);
		}
	}

	/**
	 * The last entered activity that is not yet complete, or null.
	 */
	public IActivity<?> getActiveActivity() {
		synchronized (activities) {
			return activities.peek();
		}
	}

	protected IActivityHandler lookupActivityHandler(Class<?> type) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			IActivityHandler handler = handlers.get(current);
			if (handler != null) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * Let <code>handler</code> take the activities of <code>activityType</code> (and its subtypes
	 * without a handler of their own). A null handler removes the registration.
	 */
	public void registerActivityHandler(Class<?> activityType, IActivityHandler handler) {
		if (handler == null) {
			handlers.remove(activityType);
		} else {
			handlers.put(activityType, handler);
		}
	}

	private void remove(IActivity<?> activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

}
