package de.obvara.uls.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The sessions of a servlet context by id. While started, expired sessions are invalidated once a
 * minute; stopping invalidates all sessions.
 */
public class ULSSessionRegistry {

	private static final long PURGE_PERIOD = 60 * 1000;

	private final Map<String, ULSSession> sessions = new HashMap<>();

	private Timer timer;

	public ULSSessionRegistry() {
		super();
	}

	/**
	 * The session <code>id</code>, null if there is none or it has expired (it is then
	 * invalidated). A found session records the access.
	 */
	public ULSSession lookupSession(String id) {
		ULSSession session;
		synchronized (this) {
			session = sessions.get(id);
		}
		if (session == null) {
			return null;
		}
		if (session.isExpired()) {
			session.invalidate();
			return null;
		}
		session.access();
		return session;
	}

	protected void purge() {
		List<ULSSession> expired = new ArrayList<>();
		synchronized (this) {
			for (ULSSession session : sessions.values()) {
				if (session.isExpired()) {
					expired.add(session);
				}
			}
		}
		for (ULSSession session : expired) {
			session.invalidate();
		}
	}

	public synchronized void registerSession(ULSSession session) {
		sessions.put(session.getId(), session);
	}

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		timer = new Timer("ULSSessionRegistry", true); //$NON-NLS-1$
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				purge();
			}
		}, PURGE_PERIOD, PURGE_PERIOD);
	}

	public void stop() {
		List<ULSSession> all;
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			all = new ArrayList<>(sessions.values());
		}
		for (ULSSession session : all) {
			session.invalidate();
		}
	}

	public synchronized void unregisterSession(ULSSession session) {
		sessions.remove(session.getId());
	}

}
