package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.handler.IHandler;
import de.obvara.tools.yalf.handler.IHandlerFactory;

import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * Opens and closes a handler made by a factory on demand. The detached
 * handler stays valid across open and close and forwards to the handler open
 * at the time, dropping records while none is.
 */
public class LogSwitcher {

	private IHandler handler;

	private IHandlerFactory handlerFactory;

	private final IHandler detached = new IHandler() {
		@Override
		public void close() {
			LogSwitcher.this.close();
		}

		@Override
		public void publish(LogRecord record) {
			IHandler current = handler;
			if (current != null) {
				current.publish(record);
			}
		}
	};

	public synchronized void close() {
		if (handler != null) {
			handler.close();
			handler = null;
		}
	}

	/**
	 * The open handler, opened first if need be; null if it can't be opened.
	 */
	public synchronized IHandler getHandler() {
		if (handler == null) {
			open();
		}
		return handler;
	}

	public IHandler getHandlerDetached() {
		return detached;
	}

	public synchronized void open() {
		if (handler != null || handlerFactory == null) {
			return;
		}
		try {
			handler = handlerFactory.createHandler();
		} catch (IOException e) {
			handler = null;
		}
	}

	public synchronized void setHandlerFactory(IHandlerFactory handlerFactory) {
		close();
		this.handlerFactory = handlerFactory;
	}
}
