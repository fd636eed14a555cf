package de.obvara.tools.concurrent;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link Future} that is completed from outside: by {@link #finish(Object)}, {@link #fail(Throwable)}
 * or {@link #cancel(boolean)}. Only the first completion counts. Callbacks added with
 * {@link #addTaskCallback(ITaskCallback)} are told the outcome once, in the completing thread (or at
 * once when added after completion).
 * 
 * @param <R>
 *            The result type
 */
public class Promise<R> implements Future<R> {

	private static final ILogger Log = LogTools.getLogger(Promise.class);

	private static final int PENDING = 0;

	private static final int FINISHED = 1;

	private static final int FAILED = 2;

	private static final int CANCELLED = 3;

	private final List<ITaskCallback<? super R>> callbacks = new ArrayList<>();

	private int state = PENDING;

	private R result;

	private Throwable failure;

	public Promise() {
		super();
	}

	public void addTaskCallback(ITaskCallback<? super R> callback) {
		synchronized (this) {
			if (state == PENDING) {
				callbacks.add(callback);
				return;
			}
		}
		notifyCallback(callback);
	}

	/**
	 * Cancel this promise if it is not yet complete. <code>mayInterruptIfRunning</code> is used by
	 * subclasses that run code.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return complete(CANCELLED, null, new CancellationException());
	}

	/**
	 * Called once after this promise is completed and before the callbacks are told.
	 */
	protected void completed() {
	}

	private boolean complete(int newState, R newResult, Throwable newFailure) {
		List<ITaskCallback<? super R>> toNotify;
		synchronized (this) {
			if (state != PENDING) {
				return false;
			}
			state = newState;
			result = newResult;
			failure = newFailure;
			toNotify = new ArrayList<>(callbacks);
			callbacks.clear();
			notifyAll();
		}
		completed();
		for (ITaskCallback<? super R> callback : toNotify) {
			notifyCallback(callback);
		}
		return true;
	}

	/**
	 * Complete with a failure. A {@link TaskFailed} is unwrapped to the failure it carries.
	 * 
	 * @return <code>false</code> if this promise was already complete.
	 */
	public boolean fail(Throwable t) {
		Throwable cause = t;
		if (t instanceof TaskFailed && t.getCause() != null) {
			cause = t.getCause();
		}
		return complete(FAILED, null, cause);
	}

	/**
	 * Complete with a result.
	 * 
	 * @return <code>false</code> if this promise was already complete.
	 */
	public boolean finish(R value) {
		return complete(FINISHED, value, null);
	}

	@Override
	public synchronized R get() throws InterruptedException, ExecutionException {
		while (state == PENDING) {
			wait();
		}
		return report();
	}

	@Override
	public synchronized R get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (state == PENDING) {
			long remaining = deadline - System.nanoTime();
			if (remaining <= 0) {
				throw new TimeoutException();
			}
			TimeUnit.NANOSECONDS.timedWait(this, remaining);
		}
		return report();
	}

	@Override
	public synchronized boolean isCancelled() {
		return state == CANCELLED;
	}

	@Override
	public synchronized boolean isDone() {
		return state != PENDING;
	}

	private void notifyCallback(ITaskCallback<? super R> callback) {
		int currentState;
		synchronized (this) {
			currentState = state;
		}
		// A failing callback must not keep the others from being told.
		try {
			if (currentState == FINISHED) {
				callback.finished(result);
			} else {
				callback.failed(new TaskFailed(failure));
			}
		} catch (RuntimeException e) {
			Log.warn("{} callback failed", this, e);
		}
	}

	/**
	 * Tell the {@link ITaskListener}s among the callbacks that the task started.
	 */
	protected void notifyStarted() {
		List<ITaskCallback<? super R>> toNotify;
		synchronized (this) {
			toNotify = new ArrayList<>(callbacks);
		}
		for (ITaskCallback<? super R> callback : toNotify) {
			if (callback instanceof ITaskListener) {
				try {
					((ITaskListener<? super R>) callback).started();
				} catch (RuntimeException e) {
					Log.warn("{} listener failed", this, e);
				}
			}
		}
	}

	private R report() throws ExecutionException {
		if (state == CANCELLED) {
			throw new CancellationException();
		}
		if (state == FAILED) {
			throw new ExecutionException(failure);
		}
		return result;
	}

}
