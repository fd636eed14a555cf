package de.obvara.tools.mail.protocol.pool;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Transport;

/**
 * A cached {@link Transport}.
 * 
 * 
 */
public class CachedTransport {
	private Transport transport;
	private boolean inUse;
	private long created;
	private TransportManager manager;
	private String id;
	private long timeOut;

	/**
	 * Create a new {@link CachedTransport} instance with key id for the given
	 * Transport.
	 * 
	 * @param id
	 * @param transport
	 */
	public CachedTransport(String id, Transport transport) {
		this.inUse = false;
		// Default of 5 * 60 * 1000 = 300000 ms (five minutes); TransportManager.getNew replaces it
		// with the session's "<host>:timeout" value.
		this.timeOut = 5 * 60 * 1000;
		setId(id);
		this.transport = transport;
		this.created = System.currentTimeMillis();
	}

	public boolean isConnected() {
		return transport.isConnected();
	}

	public long getCreated() {
		return created;
	}

	/**
	 * Sets the value of 'id'
	 * 
	 * @param id
	 *            the value to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the value of 'id'
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of 'inUse'
	 * 
	 * @param inUse
	 *            the value to set
	 */
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	/**
	 * Returns the value of 'inUse'
	 */
	public boolean isInUse() {
		return inUse;
	}

	/**
	 * The active time of the transport in milliseconds.
	 * 
	 * @return
	 */
	public long getTimeActive() {
		// Measured from creation, not from last use, so a busy connection is still retired once
		// this exceeds the timeout.
		return System.currentTimeMillis() - getCreated();
	}

	/**
	 * Sets the value of 'timeOutMillis'
	 * 
	 * @param timeOutMillis
	 *            the value to set
	 */
	public void setTimeOut(long timeOutMillis) {
		this.timeOut = timeOutMillis;
	}

	/**
	 * Returns the value of 'timeOutMillis'
	 */
	public long getTimeOut() {
		return timeOut;
	}

	/**
	 * Close the Transport for reuse.
	 */
	public void close() {
		// Only marks the wrapper free for the next getTransport call; the underlying connection
		// stays open so the pool can reuse it. Connections are closed only by unregister.
		setInUse(false);
	}

	/**
	 * Register this instance.
	 * 
	 * @param manager
	 */
	public void register(TransportManager manager) {
		this.manager = manager;
		manager.addTransport(this);
	}

	/**
	 * send a message via this transport.
	 * 
	 * @param message
	 * @param addresses
	 * @throws MessagingException
	 */
	public void sendMessage(Message message, Address[] addresses)
			throws MessagingException {
		transport.sendMessage(message, addresses);
	}

	/**
	 * Unregister this instance from the manager.
	 * 
	 * @throws MessagingException
	 */
	public void unregister() throws MessagingException {
		// Removes the entry from the pool before closing, so a concurrent lookup cannot hand out a
		// connection that is being closed. Requires register to have run first, since manager is
		// set only there.
		manager.removeTransport(this);
		if (transport.isConnected()) {
			transport.close();
		}
	}

}
