package de.obvara.tools.mail.protocol.pool;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The TransportManager is a singleton delegate for the PoolProvider. It is
 * responsible for creating and closing connection (or {@link Transport}s) used
 * to send messages.
 * 
 * 
 */
public class TransportManager extends Thread {
	private static TransportManager manager = null;
	private Hashtable transportPool;
	private Session session;
	private volatile boolean active;

	/**
	 * Get a connected {@link CachedTransport}, the singleton manager is lazily
	 * created and started if necessary.
	 * 
	 * @param session
	 * @param host
	 * @param user
	 * @param password
	 * @return
	 * @throws MessagingException
	 */
	public static CachedTransport getTransport(Session session, String host,
			String user, String password) throws MessagingException {
		CachedTransport cachedTransport = null;
		TransportManager current;
		synchronized (TransportManager.class) {
			// a manager that is closing hands out no more transports: a new one takes its place
			if (manager == null || !manager.isActive()) {
				manager = new TransportManager(session);
				// Connecting before start() means the pool already holds an entry when the thread runs
				// its first update.
				cachedTransport = manager.getConnectedTransport(host, user,
						password);
				manager.start();
			}
			current = manager;
		}
		if (cachedTransport == null) {
			cachedTransport = current.getConnectedTransport(host, user,
					password);
		}
		return cachedTransport;
	}

	/**
	 * Constructor of TransportManager.
	 * 
	 * This is a non-instantiable class, you have to use the static
	 * getTransport factory method instead.
	 * 
	 * @param session
	 *            - The Session instance to be used for retrieving new
	 *            connections. The session value for property
	 *            <code>&lt;host&gt;:timeout</code> is used to determine, if a
	 *            transport should be closed after it is not used anymore.
	 */
	private TransportManager(Session session) {
		super("Transport Manager");
		active = true;
		this.transportPool = new Hashtable();
		this.session = session;
	}

	/**
	 * Check if the management thread is active
	 * 
	 * @return
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Add a new {@link CachedTransport} to the cache.
	 * 
	 * @param trans
	 */
	public synchronized void addTransport(CachedTransport trans) {
		transportPool.put(trans.getId(), trans);
	}

	/**
	 * Unregister all cached transports and release the singleton manager, unless another has taken
	 * its place.
	 * 
	 * @throws MessagingException
	 */
	public synchronized void closeAll() throws MessagingException {
		Enumeration e = transportPool.elements();
		String msg = null;

		// Keeps going after a failure so every entry is unregistered; only the last error message
		// is rethrown, and the singleton is cleared only if none failed.
		while (e.hasMoreElements()) {
			try {
				((CachedTransport) e.nextElement()).unregister();
			} catch (MessagingException me) {
				msg = me.getMessage();
			}
		}

		if (null != msg)
			throw new MessagingException(msg);

		synchronized (TransportManager.class) {
			if (manager == this) {
				manager = null;
			}
		}
	}

	/**
	 * Deactivate this manager. The underlying thread will close connections
	 * and terminate soon.
	 * 
	 */
	public static void closeManager() {
		if (manager != null) {
			manager.setActive(false);
		}
	}

	/**
	 * Remove an {@link CachedTransport} from the cache.
	 * 
	 * @param trans
	 */
	public synchronized void removeTransport(CachedTransport trans) {
		transportPool.remove(trans.getId());
	}

	@Override
	public void run() {
		try {
			while (isActive()) {
				// Checks the pool every 5 seconds, so a closeManager call takes effect within that
				// delay.
				sleep(5000);
				update();
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			try {
				closeAll();
			} catch (Exception x) {
				throw new RuntimeException(x.getMessage());
			}
		}
	}

	/**
	 * Allow the manager thread to continue running.
	 * 
	 * @param isActive
	 */
	private void setActive(boolean isActive) {
		active = isActive;
	}

	/**
	 * fetch/create an apropriate transport.
	 * 
	 * @param host
	 * @param user
	 * @param password
	 * @return
	 * @throws MessagingException
	 */
	private CachedTransport getConnectedTransport(String host, String user,
			String password) throws MessagingException {
		CachedTransport tran = getFromCache(host, user, password);
		if (tran == null)
			tran = getNew(host, user, password);

		return tran;
	}

	/**
	 * Check the cache for an apropriate transport. Returns <code>null</code> if
	 * none is available. Blocks until the transport is free, if one can be
	 * found.
	 * 
	 * @param host
	 * @param user
	 * @param password
	 * @return
	 */
	private CachedTransport getFromCache(final String host, final String user,
			final String password) {
		CachedTransport tran;

		synchronized (transportPool) {
			// The protocol comes from the session property "<host>:protocol" and defaults to smtp.
			String protocol = session.getProperty(host + ":protocol");
			if (protocol == null) {
				protocol = "smtp";
			}
			tran = null;

			// The key is host, protocol, user and password joined with no separator; getNew builds
			// ids the same way.
			tran = (CachedTransport) transportPool.get(host + protocol + user
					+ password);

			// Rechecks every second, because wait(1000) returns on timeout; interrupts do not end
			// the wait.
			while ((tran != null) && (tran.isInUse())) {
				try {
					transportPool.wait(1000);
				} catch (InterruptedException e) {
					// ignore
				}
				// the manager thread may have removed the entry meanwhile
				tran = (CachedTransport) transportPool.get(host + protocol + user
						+ password);
			}

			// Claimed here; CachedTransport.close releases it again.
			if (tran != null)
				tran.setInUse(true);
		}

		return tran;
	}

	private CachedTransport getNew(String host, String user, String password)
			throws MessagingException {
		String protocol = session.getProperty(host + ":protocol");
		if (protocol == null) {
			protocol = "smtp";
		}
		Transport provider = session.getTransport(protocol);
		provider.connect(host, user, password);
		String id = host + protocol + user + password;
		CachedTransport tran = new CachedTransport(id, provider);

		String tout = session.getProperty(host + ":timeout");

		// The session property "<host>:timeout", a decimal millisecond count, replaces the default
		// when set.
		if (tout != null)
			tran.setTimeOut(Long.parseLong(tout));
		// claimed before it is in the pool, where others could take it
		tran.setInUse(true);
		tran.register(this);

		return tran;
	}

	private void update() throws MessagingException {
		synchronized (transportPool) {
			Enumeration e = transportPool.elements();
			while (e.hasMoreElements()) {
				CachedTransport tran = (CachedTransport) e.nextElement();

				// Only idle entries are removed. An entry goes once its age since creation reaches
				// the timeout, or once its connection is gone.
				if (!tran.isInUse()
						&& ((tran.getTimeActive() >= tran.getTimeOut()) || (!tran
								.isConnected()))) {
					tran.unregister();
				}
			}

			// An empty pool stops the thread; closeAll then clears the singleton so the next
			// getTransport builds and starts a new manager.
			if (transportPool.size() == 0) {
				setActive(false);
			}
		}
	}
}
