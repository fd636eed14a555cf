package de.obvara.tools.concurrent;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.concurrent.RunnableFuture;

/**
 * A task that computes its result when run (e.g. by an executor) and completes as a
 * {@link Promise}. Subclasses implement {@link #compute()} and may extend the hooks:
 * {@link #taskStarted()} before computing, {@link #taskFinished()} or {@link #taskFailed()} when
 * the task completes (a cancellation counts as failure), {@link #taskFinally()} when the run
 * ends. A task cancelled before it runs is never started.
 * 
 * @param <R>
 *            The result type
 */
public abstract class AbstractFutureTask<R> extends Promise<R> implements RunnableFuture<R> {

	protected static final ILogger Log = LogTools.getLogger(AbstractFutureTask.class);

	private Thread runner;

	private boolean started;

	protected AbstractFutureTask() {
		super();
	}

	/**
	 * Cancels, and interrupts the running thread if <code>mayInterruptIfRunning</code>.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		Thread thread;
		synchronized (this) {
			thread = runner;
		}
		if (!super.cancel(mayInterruptIfRunning)) {
			return false;
		}
		if (mayInterruptIfRunning && thread != null) {
			thread.interrupt();
		}
		return true;
	}

	@Override
	protected void completed() {
		if (isCancelled() || !isFinished()) {
			taskFailed();
		} else {
			taskFinished();
		}
	}

	protected abstract R compute() throws Exception;

	/**
	 * Hook for the end of construction; subclasses call it once they are set up.
	 */
	protected void created() {
		Log.trace("{} created", this);
	}

	private boolean isFinished() {
		try {
			get();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void run() {
		synchronized (this) {
			if (isDone() || started) {
				return;
			}
			started = true;
			runner = Thread.currentThread();
		}
		try {
			taskStarted();
			notifyStarted();
			R result = compute();
			finish(result);
		} catch (Throwable t) {
			fail(t);
		} finally {
			synchronized (this) {
				runner = null;
			}
			taskFinally();
		}
	}

	/**
	 * Called when the task failed or was cancelled, before the callbacks are told.
	 */
	protected void taskFailed() {
		Log.trace("{} failed", this);
	}

	/**
	 * Called when a started run ends, after the callbacks are told.
	 */
	protected void taskFinally() {
		Log.trace("{} ended", this);
	}

	/**
	 * Called when the task finished with a result, before the callbacks are told.
	 */
	protected void taskFinished() {
		Log.trace("{} finished", this);
	}

	/**
	 * Called in the running thread before {@link #compute()}; an exception fails the task.
	 */
	protected void taskStarted() throws Exception {
		Log.trace("{} started", this);
	}

}
