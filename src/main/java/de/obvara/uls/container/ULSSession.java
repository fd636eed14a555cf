package de.obvara.uls.container;

import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A session of a servlet context, kept in the context's session registry until it expires or is
 * invalidated.
 */
public class ULSSession implements HttpSession {

	private final ULSServletContext context;

	private final ULSSessionRegistry registry;

	private final String id;

	private final long creationTime = System.currentTimeMillis();

	private final Map<String, Object> attributes = new HashMap<>();

	private long lastAccessedTime = creationTime;

	private boolean isNew = true;

	private ExpirationPredicate expiration;

	public ULSSession(ULSServletContext context, ULSSessionRegistry registry, String id) {
		this.context = context;
		this.registry = registry;
		this.id = id;
	}

	/**
	 * Record an access by a request; the session is no longer new.
	 */
	protected synchronized void access() {
		lastAccessedTime = System.currentTimeMillis();
		isNew = false;
		if (expiration != null) {
			expiration.touch();
		}
	}

	@Override
	public synchronized Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public synchronized Enumeration<String> getAttributeNames() {
		return Collections.enumeration(new ArrayList<>(attributes.keySet()));
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public synchronized long getLastAccessedTime() {
		return lastAccessedTime;
	}

	/**
	 * The timeout in seconds, -1 if the session does not expire by time.
	 */
	@Override
	public synchronized int getMaxInactiveInterval() {
		if (expiration instanceof ExpireTimeout) {
			return (int) (((ExpireTimeout) expiration).getValue() / 1000);
		}
		return -1;
	}

	@Override
	public ServletContext getServletContext() {
		return context;
	}

	@Override
	public void invalidate() {
		registry.unregisterSession(this);
		synchronized (this) {
			attributes.clear();
		}
	}

	/**
	 * <code>true</code> if the session's expiration says so.
	 */
	public synchronized boolean isExpired() {
		return expiration != null && expiration.isExpired();
	}

	@Override
	public synchronized boolean isNew() {
		return isNew;
	}

	@Override
	public synchronized void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public synchronized void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public synchronized void setExpiration(ExpirationPredicate expiration) {
		this.expiration = expiration;
	}

	/**
	 * Expire after <code>interval</code> seconds without access; zero or less never expires.
	 */
	@Override
	public void setMaxInactiveInterval(int interval) {
		setExpiration(new ExpireTimeout(interval * 1000L));
	}

}
