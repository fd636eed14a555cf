package de.obvara.tools.concurrent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An executor service that runs each task in the calling thread, before
 * {@link #execute(Runnable)} returns. After {@link #shutdown()} tasks are rejected.
 */
public class SynchronousExecutorService extends AbstractExecutorService {

	private volatile boolean shutdown;

	private int running;

	public SynchronousExecutorService() {
		super();
	}

	@Override
	public synchronized boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (!isTerminated()) {
			long remaining = deadline - System.nanoTime();
			if (remaining <= 0) {
				return false;
			}
			TimeUnit.NANOSECONDS.timedWait(this, remaining);
		}
		return true;
	}

	@Override
	public void execute(Runnable command) {
		synchronized (this) {
			if (shutdown) {
				throw new RejectedExecutionException("executor is shut down"); //$NON-NLS-1$
			}
			running++;
		}
		try {
			command.run();
		} finally {
			synchronized (this) {
				running--;
				notifyAll();
			}
		}
	}

	@Override
	public boolean isShutdown() {
		return shutdown;
	}

	@Override
	public synchronized boolean isTerminated() {
		return shutdown && running == 0;
	}

	@Override
	public void shutdown() {
		synchronized (this) {
			shutdown = true;
			notifyAll();
		}
	}

	/**
	 * No task is ever queued, so the list is empty.
	 */
	@Override
	public List<Runnable> shutdownNow() {
		shutdown();
		return Collections.emptyList();
	}

}
