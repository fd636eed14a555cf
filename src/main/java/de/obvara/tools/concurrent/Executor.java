package de.obvara.tools.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor for short background work. Its threads are daemon threads, created as
 * needed and reused.
 */
public class Executor {

	private static final ExecutorService ACTIVE = Executors
			.newCachedThreadPool(ThreadTools.newThreadFactoryDaemon("executor"));

	public static ExecutorService get() {
		return ACTIVE;
	}

	private Executor() {
	}

}
