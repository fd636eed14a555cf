package de.obvara.tools.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper for threads.
 */
public class ThreadTools {

	/**
	 * A factory for threads named <code>name</code>, followed by a number from the second thread on.
	 */
	public static ThreadFactory newThreadFactory(String name) {
		return newThreadFactory(name, false, Thread.NORM_PRIORITY);
	}

	private static ThreadFactory newThreadFactory(final String name, final boolean daemon, final int priority) {
		final AtomicInteger count = new AtomicInteger();
		return runnable -> {
			int number = count.incrementAndGet();
			Thread thread = new Thread(runnable, number == 1 ? name : name + " " + number);
			thread.setDaemon(daemon);
			thread.setPriority(priority);
			return thread;
		};
	}

	/**
	 * Like {@link #newThreadFactory(String)}, for daemon threads, which do not keep the JVM alive.
	 */
	public static ThreadFactory newThreadFactoryDaemon(String name) {
		return newThreadFactory(name, true, Thread.NORM_PRIORITY);
	}

	public static ThreadFactory newThreadFactoryDaemon(String name, int priority) {
		return newThreadFactory(name, true, priority);
	}

	/**
	 * Sleep <code>millis</code> milliseconds. An interrupt ends the sleep early and is kept as the
	 * thread's interrupt flag.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private ThreadTools() {
	}

}
