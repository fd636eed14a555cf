package com.cabaret.security.certstore;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

/**
 * The certificate store of the program; its listeners learn of a {@link RefreshEvent} when the
 * store is refreshed.
 */
public class CertificateStoreEnvironment implements INotificationSupport {

	private static final CertificateStoreEnvironment ACTIVE = new CertificateStoreEnvironment();

	public static CertificateStoreEnvironment get() {
		return ACTIVE;
	}

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	protected CertificateStoreEnvironment() {
		super();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Have the sources of the store reload their certificates.
	 */
	public void refresh() {
		dispatcher.triggerEvent(new RefreshEvent(this));
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

}
