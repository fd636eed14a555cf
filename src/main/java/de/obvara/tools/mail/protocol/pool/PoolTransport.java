package de.obvara.tools.mail.protocol.pool;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.URLName;

/**
 * This is a delegate that looks like a Transport to the external world. It
 * fetches a delegate Transport from the TransportManager as soon as a
 * connection is requested.
 * 
 * 
 */
public class PoolTransport extends Transport {
	private CachedTransport transport;

	/**
	 * Standard Transport constructor as required by the jakarta.mail framework.
	 * 
	 * @param session
	 * @param urlName
	 */
	public PoolTransport(Session session, URLName urlName) {
		super(session, urlName);
		transport = null;
	}

	@Override
	public boolean isConnected() {
		// Keeps the superclass flag in step with the pooled connection, which the manager may
		// close on its own.
		setConnected(transport != null && transport.isConnected());
		return super.isConnected();
	}

	@Override
	public void close() {
		// Hands the connection back to the pool rather than closing it.
		if (transport != null) {
			transport.close();
		}
		transport = null;
		setConnected(false);
	}

	@Override
	public void connect(String host, String user, String password)
			throws MessagingException {
		// May block while a cached connection with the same host, protocol, user and password is
		// still in use.
		transport = TransportManager.getTransport(session, host, user, password);
		setConnected(true);
	}

	@Override
	public void sendMessage(Message message, Address[] addresses)
			throws MessagingException {
		if (transport == null) {
			throw new MessagingException("not connected");
		}
		transport.sendMessage(message, addresses);
	}
}
