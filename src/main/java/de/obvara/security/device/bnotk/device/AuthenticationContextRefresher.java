/*
 * Keeps an authentication context's token alive by refreshing it on a daemon single-thread
 * scheduler while the context is authenticated. wake() decides under a lock whether the scheduler
 * should run, and start() does nothing when one is already running. Each refresh calls wake(), so
 * a refresh that leaves no token stops the schedule.
 */
package de.obvara.security.device.bnotk.device;

import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AuthenticationContextRefresher {

	private static final ILogger Log = PACKAGE.Log;

	private final AuthenticationContext authenticationContext;
	private ScheduledExecutorService refreshExecutor;
	private final Object lock = new Object();
	/**
	 * Seconds; with 300 the first refresh runs 300 s after start and each next one 300 s after the
	 * previous one finished. A change takes effect only at a later start().
	 */
	private long refreshInterval = 300;

	public AuthenticationContextRefresher(AuthenticationContext context) {
		this.authenticationContext = context;
	}

	public AuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	protected void refresh() {
		try {
			Log.debug("BNotK token auto-refresh");
			authenticationContext.refresh();
			wake();
		} catch (Throwable e) {
			Log.warn("BNotK token auto-refresh failed", e);
		}
	}

	/**
	 * In seconds.
	 */
	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void start() {
		if (this.refreshExecutor != null) {
			// already running
			return;
		}
		refreshExecutor = Executors
				.newSingleThreadScheduledExecutor(ThreadTools.newThreadFactoryDaemon("BNotK token auto-refresher"));
		refreshExecutor.scheduleWithFixedDelay(this::refresh, getRefreshInterval(), getRefreshInterval(),
				TimeUnit.SECONDS);
	}

	/**
	 * Stop and forget automatic refresh.
	 */
	public void stop() {
		if (refreshExecutor == null) {
			return;
		}
		refreshExecutor.shutdown();
		refreshExecutor = null;
	}

	/**
	 * Start or stop refresh depending on actual working state of the
	 * {@link AuthenticationContext}.
	 */
	public void wake() {
		synchronized (this.lock) {
			if (getAuthenticationContext().isAuthenticated()) {
				start();
			} else {
				stop();
			}
		}
	}

}
