package de.obvara.tools.yalf.api;

import de.obvara.tools.yalf.common.FileHandlerFactory;
import de.obvara.tools.yalf.common.MemoryHandlerFactory;
import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IHandlerFactory;
import de.obvara.tools.yalf.handler.IMemoryHandler;

/**
 * The logging runtime: hands out the handler factories.
 */
public class Yalf {

	private static final Yalf ACTIVE = new Yalf();

	public static Yalf get() {
		return ACTIVE;
	}

	protected Yalf() {
		super();
	}

	/**
	 * A new factory for the handler type on each call, so that callers configure
	 * their own (e.g. each packet its own log file).
	 * 
	 * @param handlerType
	 *            {@link IFileHandler} or {@link IMemoryHandler}
	 * @return the factory, or null for an unknown handler type
	 */
	public IHandlerFactory getFactory(Class<?> handlerType) {
		if (handlerType == IFileHandler.class) {
			return new FileHandlerFactory();
		}
		if (handlerType == IMemoryHandler.class) {
			return new MemoryHandlerFactory();
		}
		return null;
	}
}
