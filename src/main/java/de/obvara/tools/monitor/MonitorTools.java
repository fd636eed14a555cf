package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the named monitors, one per id.
 */
public class MonitorTools {

	/**
	 * Counts the uses that are attached and logs each change.
	 */
	private static class Monitor implements IMonitor {

		private final String id;

		private int count;

		Monitor(String id) {
			this.id = id;
		}

		@Override
		public synchronized void attach() {
			count++;
			Log.log(Level.DEBUG, "monitor {} attached ({} active)", id, count);
		}

		@Override
		public synchronized void detach() {
			if (count > 0) {
				count--;
			}
			Log.log(Level.DEBUG, "monitor {} detached ({} active)", id, count);
		}

	}

	private static final ILogger Log = LogTools.getLogger(MonitorTools.class);

	private static final Map<String, IMonitor> monitors = new ConcurrentHashMap<>();

	/**
	 * The monitor for <code>id</code>; the same id always gives the same monitor.
	 */
	public static IMonitor getMonitor(String id) {
		return monitors.computeIfAbsent(id, Monitor::new);
	}

	private MonitorTools() {
	}

}
