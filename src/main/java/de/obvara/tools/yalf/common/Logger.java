/*
 * Adapts the ILogger API to a JUL logger of the same name, plus a list of extra handlers. Every
 * level method goes through log. log builds the record with createRecord, passes it to the JUL
 * logger if that logger accepts the level, and passes it to every added handler at any level.
 */
package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.handler.IHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.LogRecord;

/**
 * An {@link ILogger} on java.util.logging. Records go to the JUL logger of the
 * same name and to the handlers added here.
 */
public class Logger implements ILogger {

	private final java.util.logging.Logger delegate;

	/**
	 * Copy-on-write lets log iterate while other threads add or remove handlers, without a
	 * ConcurrentModificationException.
	 */
	private final List<IHandler> handlers = new CopyOnWriteArrayList<>();

	public Logger(String name) {
		super();
		delegate = java.util.logging.Logger.getLogger(name);
	}

	@Override
	public void addHandler(IHandler handler) {
		if (handler != null) {
			handlers.add(handler);
		}
	}

	@Override
	public void debug(String message, Object... args) {
		log(Level.DEBUG, message, args);
	}

	/**
	 * Replaces each "{}" by the next argument; a {@link Throwable} that no
	 * placeholder takes becomes the record's exception.
	 */
	protected LogRecord createRecord(Level level, String message, Object... args) {
		StringBuilder text = new StringBuilder();
		int argIndex = 0;
		int from = 0;
		String pattern = message == null ? "" : message;
		int pos;
		// Stops when the placeholders or the arguments run out, and extra "{}" stay literal: "a {}
		// b {}" with the single argument 1 gives "a 1 b {}".
		while ((pos = pattern.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
			text.append(pattern, from, pos);
			text.append(args[argIndex++]);
			from = pos + 2;
		}
		text.append(pattern.substring(from));
		LogRecord record = new LogRecord(level.toJulLevel(), text.toString());
		record.setLoggerName(getName());
		if (args != null) {
			// Only arguments that no placeholder used are checked, and the last Throwable among
			// them wins: ("failed {}", "x", e) gives "failed x" with e as the exception.
			for (int i = argIndex; i < args.length; i++) {
				if (args[i] instanceof Throwable) {
					record.setThrown((Throwable) args[i]);
				}
			}
		}
		return record;
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public void info(String message, Object... args) {
		log(Level.INFO, message, args);
	}

	@Override
	public boolean isLoggable(Level level) {
		// Any added handler makes every level loggable, since those handlers apply no level
		// filter.
		return !handlers.isEmpty() || delegate.isLoggable(level.toJulLevel());
	}

	@Override
	public void log(Level level, String message, Object... args) {
		if (!isLoggable(level)) {
			return;
		}
		LogRecord record = createRecord(level, message, args);
		// Checked again because isLoggable may have passed only because handlers exist.
		if (delegate.isLoggable(record.getLevel())) {
			delegate.log(record);
		}
		for (IHandler handler : handlers) {
			handler.publish(record);
		}
	}

	@Override
	public void removeHandler(IHandler handler) {
		handlers.remove(handler);
	}

	@Override
	public void severe(String message, Object... args) {
		log(Level.SEVERE, message, args);
	}

	@Override
	public void trace(String message, Object... args) {
		log(Level.TRACE, message, args);
	}

	@Override
	public void warn(String message, Object... args) {
		log(Level.WARN, message, args);
	}
}
