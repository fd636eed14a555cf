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
			synchronized (LogSwitcher.this) {
				IHandler current = handler;
				if (current != null) {
					current.publish(record);
				}
			}
		}
	};

	/**
	 * Open the handler for the work that starts now; {@link #detach()} closes it again when the
	 * work is done, so the log file is held open only while work is logged to it.
	 */
	public void attach() {
		open();
	}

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

	/**
	 * Close the handler opened by {@link #attach()}.
	 */
	public void detach() {
		close();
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
